/*
 * Shows the stock alert settings for the current school and lets the user choose one notify-team
 * option to save back for every item. onCreate loads the stored user and school details.
 * onViewCreated sets up the host activity, binds the views and sends a GET request through
 * VolleyService. Replies come back through the IResult callbacks, routed by the tags "getAlerts"
 * and "updateAlerts". A loaded reply refills stockAlertsList, the list the adapter also holds,
 * sorts it by item name and lets setView sync the empty state and radio buttons. Save sends all
 * items with the chosen option in one PUT, and a success pops the screen.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.lorrelix.kriyoschool.adapters.AlertsAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.StockAlertModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertsFragment extends Fragment implements IResult {

    // Status code that makes the app log the user out
    private static final int TOKEN_INVALID_ERROR_STATUS = 498;

    /**
     * The adapter holds this same instance, so it is cleared and refilled in place, never
     * reassigned, and notifyDataSetChanged then shows the new rows.
     */
    private ArrayList<StockAlertModel> stockAlertsList = new ArrayList<>();
    private AlertsAdapter alertsAdapter;
    private RecyclerView alertsView;

    private Userdata.Details currentUser;
    private Userdata userdata;

    private TextView txDefault;
    private Button btnSave;

    private RadioButton rbAdmins, rbAssignedStaff, rbAdminsAssignedStaff;

    private LinearLayout rbAdminsLay, rbAssignedStaffLay, rbAdminsAssignedStaffLay;

    /**
     * Selected option sent as NotifyTeam. "0" checks rbAdmins, "1" rbAssignedStaff and "2"
     * rbAdminsAssignedStaff. It stays "0" until setView copies the first loaded item's value.
     */
    private String stNotifyTeamType = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Loads user data
        Shared shared = new Shared();
        // userdata supplies the auth token and currentUser the school id and staff name and id
        // used by both requests, so both must load before any request runs.
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());

    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_alerts_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {

            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Stock Alerts");

        }
        // Must run before the listeners below and before the GET, because both the listeners and
        // the response handlers use the bound view fields.
        initView(view);
        callGetAlertsApi();

        // The whole row is the click target. Each row's listener sets the code and checks exactly
        // one of the three buttons, using the same mapping as setNotifyType.
        rbAdminsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stNotifyTeamType = "0";
                rbAdmins.setChecked(true);
                rbAssignedStaff.setChecked(false);
                rbAdminsAssignedStaff.setChecked(false);
            }
        });

        rbAssignedStaffLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stNotifyTeamType = "1";
                rbAdmins.setChecked(false);
                rbAssignedStaff.setChecked(true);
                rbAdminsAssignedStaff.setChecked(false);
            }
        });

        rbAdminsAssignedStaffLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stNotifyTeamType = "2";
                rbAdmins.setChecked(false);
                rbAssignedStaff.setChecked(false);
                rbAdminsAssignedStaff.setChecked(true);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null) {

                    AppController.getInstance().trackEvent("Update Stock Alerts ");

                    // With no loaded items nothing is sent and only a toast is shown.
                    if (stockAlertsList.size() > 0) {

                        if ((getActivity() != null) && ((MainActivity) getActivity()).haveNetworkConnection()) {

                            // This dialog is dismissed in notifySuccess or notifyError once the
                            // request finishes, or in the catch below if building the body fails.
                            MyProgressDialog.show(getActivity(), R.string.wait_message);

                            JSONObject mainJsonObj = new JSONObject();

                            try {

                                mainJsonObj.put("staffName", currentUser.getFirstname());
                                mainJsonObj.put("staffID", currentUser.get_id());

                                JSONArray orderItemsArray = new JSONArray();

                                // Every item gets the same NotifyTeam, so one radio choice applies
                                // to all items, while id, alert and alertQuantity are sent back as
                                // loaded. For example, two items with choice "2" give an items
                                // array of two objects, each with NotifyTeam "2".
                                for (int i = 0; i < stockAlertsList.size(); i++) {

                                    StockAlertModel alertModel = stockAlertsList.get(i);

                                    JSONObject orderDetailsJsonObj = new JSONObject();

                                    String id = alertModel.get_id();

                                    orderDetailsJsonObj.put("id", id);
                                    orderDetailsJsonObj.put("NotifyTeam", stNotifyTeamType);
                                    orderDetailsJsonObj.put("alert", alertModel.getAlert());
                                    orderDetailsJsonObj.put("alertQuantity", alertModel.getAlertQuantity());
                                    orderItemsArray.put(orderDetailsJsonObj);

                                }

                                mainJsonObj.put("items", orderItemsArray);

                                VolleyService mVolleyService = new VolleyService(AlertsFragment.this);
                                // The "updateAlerts" tag routes the reply to the second branch of
                                // notifySuccess. The school id is appended to the path.
                                mVolleyService.tokenBase(Request.Method.PUT, "https://api.school-backend.example/Prod/api/UpdateAlerts/" + currentUser.getSchoolid(), mainJsonObj, "updateAlerts", userdata.getToken());

                            } catch (JSONException e) {
                                e.printStackTrace();
                                MyProgressDialog.dismiss();
                            }
                        } else {

                            ((MainActivity) getActivity()).showSnack();
                        }
                    } else {

                        AppController.getInstance().setToast("Stock Items are not added yet!\nYou can configure alerts once you add atleast one item");
                    }
                }
            }
        });
    }

    /**
     * Mirrors stNotifyTeamType onto the radio buttons. An unrecognised value leaves the buttons as
     * they were.
     */
    private void setNotifyType() {

        switch (stNotifyTeamType) {

            case "0":

                rbAdmins.setChecked(true);
                rbAssignedStaff.setChecked(false);
                rbAdminsAssignedStaff.setChecked(false);

                break;

            case "1":

                rbAdmins.setChecked(false);
                rbAssignedStaff.setChecked(true);
                rbAdminsAssignedStaff.setChecked(false);

                break;

            case "2":

                rbAdmins.setChecked(false);
                rbAssignedStaff.setChecked(false);
                rbAdminsAssignedStaff.setChecked(true);

                break;

            default:

                break;
        }

    }

    private void callGetAlertsApi() {

        AppController.getInstance().trackEvent("Get Stock Alerts ");

        if ((getActivity() != null) && ((MainActivity) getActivity()).haveNetworkConnection()) {

            MyProgressDialog.show(getActivity(), R.string.wait_message);

            VolleyService mVolleyService = new VolleyService(AlertsFragment.this);
            // The "getAlerts" tag routes the reply. A GET carries no body, so null is passed.
            mVolleyService.tokenBase(com.android.volley.Request.Method.GET, "https://api.school-backend.example/Prod/api/GetAlerts/" + currentUser.getSchoolid(), null, "getAlerts", userdata.getToken());

        } else {

            ((MainActivity) getActivity()).showSnack();
        }
    }


    private void initView(View view) {

        rbAdminsLay = view.findViewById(R.id.rb_only_admins_lay);
        rbAssignedStaffLay = view.findViewById(R.id.rb_assigned_lay);
        rbAdminsAssignedStaffLay = view.findViewById(R.id.rb_admins_assigned_lay);

        rbAdmins = view.findViewById(R.id.rb_only_admins_btn);
        rbAssignedStaff = view.findViewById(R.id.rb_assigned_btn);
        rbAdminsAssignedStaff = view.findViewById(R.id.rb_admins_assigned_btn);

        alertsView = view.findViewById(R.id.re_view);
        alertsView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        alertsView.setLayoutManager(mLayoutManager);
        // The adapter receives the shared list that notifySuccess refills.
        alertsAdapter = new AlertsAdapter(getActivity(), stockAlertsList);
        alertsView.setAdapter(alertsAdapter);

        txDefault = view.findViewById(R.id.default_text);
        // Html.fromHtml turns the br tag into a line break in the empty-state text.
        txDefault.setText(Html.fromHtml("Stock items are not added yet!<br /> You can configure alerts once you add atleast one item"));
        btnSave = view.findViewById(R.id.save_btn);

    }


    /**
     * Orders alerts by item name ignoring case, so "apple" comes before "Banana".
     */
    private class CustomComparator implements Comparator<StockAlertModel> {

        @Override
        public int compare(StockAlertModel o1, StockAlertModel o2) {
            return o1.getItem().compareToIgnoreCase(o2.getItem());
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {

        // The request tag decides which reply this is. Any other tag is ignored and leaves the
        // dialog open.
        if (requestType.equals("getAlerts")) {

            MyProgressDialog.dismiss();
            try {
                JSONObject mainObjectResponse = new JSONObject(response.toString());
                // If status is false, the list and views stay as they were, and only the dialog is
                // dismissed.
                if (mainObjectResponse.getBoolean("status")) {

                    JSONArray jsonApNotifcations = mainObjectResponse.getJSONArray("details");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<StockAlertModel>>() {
                    }.getType();

                    stockAlertsList.clear();
                    // Gson maps each object in the details array to a StockAlertModel through the
                    // TypeToken list type.
                    stockAlertsList.addAll(gson.fromJson(jsonApNotifcations.toString(), type));

                    // Only lists with at least two items are sorted.
                    if (stockAlertsList.size() > 1) {

                        Collections.sort(stockAlertsList, new CustomComparator());

                    }

                    // Runs only when status is true. It refreshes the rows and takes the notify
                    // type from the first sorted item.
                    setView();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (requestType.equals("updateAlerts")) {

            MyProgressDialog.dismiss();
            try {
                JSONObject mainObjectResponse = new JSONObject(response.toString());
                if (mainObjectResponse.getBoolean("status")) {

                    // getString throws JSONException if message is absent. The catch below then
                    // skips both the toast and the pop.
                    String message = mainObjectResponse.getString("message");

                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }

                    // After a successful save, control passes to the host's safelyPopUpTransact
                    // with no argument.
                    if ((getActivity() != null)) {

                        ((MainActivity) getActivity()).safelyPopUpTransact(null);
                    }


                } else {

                    MyProgressDialog.dismiss();

                    // has() is checked first, so a failure reply without a message shows nothing.
                    if (mainObjectResponse.has("message")) {

                        String message = mainObjectResponse.getString("message");

                        if (message != null) {
                            AppController.getInstance().setToast(message);
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A NetworkError shows the host's snack. A ServerError has its body parsed as JSON: status 498
     * triggers the host logout, and any other status toasts the message. Parse or encoding
     * failures are swallowed.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {

        if (error instanceof NetworkError) {

            if (getActivity() != null) {

                ((MainActivity) getActivity()).showSnack();
            }

        } else if (error instanceof ServerError) {

            try {
                // The body bytes are decoded as UTF-8 before being parsed as JSON.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String stMessage = jsonObject.getString("message");

                // An invalid token goes through the host's logout call instead of showing a toast.
                if (statusCode == TOKEN_INVALID_ERROR_STATUS) {

                    if (getActivity() != null) {

                        ((MainActivity) getActivity()).calAPILogout(AlertsFragment.this);
                    }

                } else {

                    if (stMessage != null) {
                        AppController.getInstance().setToast(stMessage);
                    }
                }

            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }

        // After a failed load, setView runs on whatever the list already holds. At first that is
        // empty, so the default text shows and save is disabled.
        if (requestType.equals("getAlerts")) {

            setView();

        }

        // Every error path dismisses the dialog here, whichever request failed.
        MyProgressDialog.dismiss();

    }


    /**
     * Refreshes the adapter, then switches between the list and the default text. The save button
     * is dimmed and made unclickable when there are no items, which backs up the size check in the
     * save listener.
     */
    private void setView() {

        if (alertsAdapter != null) {

            alertsAdapter.notifyDataSetChanged();
        }

        if (stockAlertsList.size() > 0) {

            txDefault.setVisibility(View.GONE);
            alertsView.setVisibility(View.VISIBLE);
            btnSave.setAlpha(1);
            btnSave.setClickable(true);
            // Taken from the item that sorts first. For example, items "Chalk" with NotifyTeam "1"
            // and "Board" with "2" sort to Board first, so the code becomes "2".
            stNotifyTeamType = stockAlertsList.get(0).getNotifyTeam();

        } else {

            alertsView.setVisibility(View.GONE);
            txDefault.setVisibility(View.VISIBLE);
            btnSave.setAlpha(0.4f);
            btnSave.setClickable(false);

        }

        // Runs in both branches, so with an empty list the buttons show whatever code was already
        // stored.
        setNotifyType();

    }


}
