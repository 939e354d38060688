/*
 * Shows one fee template, looked up by name, read-only, and lets the user edit it when no item
 * carries tax. onCreate reads the user, the school and the template name from the "feedata"
 * argument. The first onViewCreated posts the school id and name; notifySuccess decodes "details"
 * with Gson into feeMain. setData then copies the first template's items into templatesList, sets
 * the name and gateway labels and sorts the items by due date. The edit button forwards feeMain's
 * first entry as a Parcelable to AddNewFeeTemplateFrag, or shows a popup when an item has a tax
 * component.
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ViewTemplatesAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ChiledFeeEdit;
import com.lorrelix.kriyoschool.models.PaymentGateWaysModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewFeeTemplateFrag extends Fragment implements IResult {
    private TextView txTemplateName, txpaymentGateway;
    private Userdata.Details currentUser;
    private RecyclerView templatesView;
    private ViewTemplatesAdapter viewTemplatesAdapter;
    /**
     * Backing list of viewTemplatesAdapter, refilled in place by setData.
     */
    private ArrayList<ChiledFeeEdit.Templates> templatesList = new ArrayList<>();
    private PaymentGateWaysModel selPaymentGateWayModel;
    private Userdata userdata;
    private String stTemplateName;
    private FloatingActionButton editFab;
    /**
     * The first onViewCreated requests data; every later call only redraws from feeMain. Unlike
     * the expense screen, this does not check whether a response has arrived.
     */
    private int i = 0;
    /**
     * Holds the decoded "details" array; only the element at index 0 is ever read.
     */
    private ArrayList<ChiledFeeEdit> feeMain = new ArrayList<>();
    private TextWithSingleButtonPopup feeTemplateDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());
        if (getArguments() != null) {
            // Without arguments stTemplateName stays null, callApi sends nothing and the screen
            // stays empty.
            stTemplateName = getArguments().getString("feedata");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_view_template_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("View Template");
        initView(view);

        // i is incremented even when callApi sends no request (null name or no network), so later
        // view rebuilds only redraw.
        if (i == 0) {
            callApi();
            i++;
        } else {
            // If the view is rebuilt before the response, feeMain is empty and setData draws
            // nothing.
            setData();
        }

        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feeMain.isEmpty() || feeMain.get(0) == null)
                    return;

                // Templates with a tax component can't be edited here
                for (int i = 0; i<feeMain.get(0).getTemplates().size(); i++) {
                    // An item blocks editing when either tax or pretaxAmount is non-null and not
                    // exactly "0". For example, tax "18" shows the popup, while tax null with
                    // pretaxAmount "0" passes. The comparison is on strings, so "0.00" counts as a
                    // tax.
                    if (!(feeMain.get(0).getTemplates().get(i).getTax() == null || feeMain.get(0).getTemplates().get(i).getTax().equals("0"))
                            || !(feeMain.get(0).getTemplates().get(i).getPretaxAmount() == null || feeMain.get(0).getTemplates().get(i).getPretaxAmount().equals("0"))) {
                        showAlertPopup();
                        return;
                    }
                }

                Bundle bundle = new Bundle();
                // putParcelable needs ChiledFeeEdit to be Parcelable; the whole template, with all
                // its items, goes to the edit screen.
                bundle.putParcelable("template", feeMain.get(0));
                AddNewFeeTemplateFrag addNewFeeTemplateFrag = new AddNewFeeTemplateFrag();
                addNewFeeTemplateFrag.setArguments(bundle);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).replaceFragment(addNewFeeTemplateFrag);
                }
            }
        });
    }

    /**
     * Builds a popup that cannot be dismissed by back or an outside tap. It is shown only while
     * the activity is not finishing.
     */
    private void showAlertPopup() {
        if (getActivity() != null ) {
            feeTemplateDialog = new TextWithSingleButtonPopup(getActivity(), "This fee template has a tax component in it. You can edit it from the web login of Campus app at https://school-portal.example", new TextWithSingleButtonPopup.btnClickListener() {
                @Override
                public void onClickBtn() {}
            });
            feeTemplateDialog.setCanceledOnTouchOutside(false);
            feeTemplateDialog.setCancelable(false);
            if (getActivity()!=null && !getActivity().isFinishing()) {
                if (feeTemplateDialog != null) {
                    if (!feeTemplateDialog.isShowing())
                        feeTemplateDialog.show();
                }
            }
        }
    }

    /**
     * Posts {"schoolid", "templateName"} tagged "getTemplate". If a put throws, the request is
     * still sent with whatever keys were added.
     */
    private void callApi() {
        if (stTemplateName != null) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("schoolid", currentUser.getSchoolid());
                jsonObject.put("templateName", stTemplateName);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Casts the host to MainActivity without a null check, unlike the other calls here.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                String url = "https://api.school-app.example/Prod/api/get_Specific_Template";
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.POST, url, jsonObject, "getTemplate", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {
        editFab = view.findViewById(R.id.edit_fab);
        txTemplateName = view.findViewById(R.id.tx_template_name_val);
        txpaymentGateway = view.findViewById(R.id.tx_gate_way_val);
        templatesView = view.findViewById(R.id.templates_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        templatesView.setLayoutManager(linearLayoutManager);
        viewTemplatesAdapter = new ViewTemplatesAdapter(getActivity(), templatesList);
        templatesView.setAdapter(viewTemplatesAdapter);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only the "getTemplate" tag is handled. A false status leaves feeMain and the views as
        // they were.
        if (requestType.equals("getTemplate")) {
            MyProgressDialog.dismiss();
            JSONObject mainObj = (JSONObject) response;
            try {
                Boolean status = mainObj.getBoolean("status");
                if (status) {
                    JSONArray details = mainObj.getJSONArray("details");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ChiledFeeEdit>>() {
                    }.getType();
                    // Cleared before addAll so the cache always holds just the latest response.
                    feeMain.clear();
                    // Replaces the cached result. If "details" is empty, feeMain stays empty and
                    // setData draws nothing.
                    ArrayList<ChiledFeeEdit> tem = gson.fromJson(details.toString(), type);
                    feeMain.addAll(tem);

                    setData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns early when there is no data, leaving the views with their previous contents.
     */
    private void setData() {
        if (feeMain.isEmpty() || feeMain.get(0) == null)
            return;
        templatesList.clear();
        templatesList.addAll(feeMain.get(0).getTemplates());
        viewTemplatesAdapter.notifyDataSetChanged();
        PaymentGateWaysModel paymentGateWaysModel = new PaymentGateWaysModel();

        // The gateway name is shown only when both the id and the name are present and neither is
        // the literal text "null"; otherwise the label reads "None" and no id is set.
        if (feeMain.get(0).getPGID()!= null && !feeMain.get(0).getPGID().equals("null") && feeMain.get(0).getPGName()!= null && !feeMain.get(0).getPGName().equals("null")) {
            paymentGateWaysModel.setGatewayDisplayName(feeMain.get(0).getPGName());
            paymentGateWaysModel.set_id(feeMain.get(0).getPGID());
        } else {
            paymentGateWaysModel.setGatewayDisplayName("None");
        }
        selPaymentGateWayModel = paymentGateWaysModel;
        txTemplateName.setText(feeMain.get(0).getTemplateName());
        txpaymentGateway.setText(selPaymentGateWayModel.getGatewayDisplayName());
        // Sorts the items by due date compared as text, so the order is chronological only when
        // the date format's text order matches it.
        Collections.sort(templatesList, new CustomComparator());
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Only NetworkError and its subclasses show the snack here.
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {

                String responseBody = new String(error.networkResponse.data, "utf-8");
                int responseCode = error.networkResponse.statusCode;
                JSONObject jsonObj = new JSONObject(responseBody);
                String message = jsonObj.getString("message");
                // A 498 status calls calAPILogout; any other server status toasts the body's
                // "message". A body that isn't JSON, or lacks "message", shows nothing.
                if (responseCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException ignored) {
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Orders items by comparing their due-date strings, ignoring case.
     */
    private class CustomComparator implements Comparator<ChiledFeeEdit.Templates> {
        //Comparator for sorting the list by duedate
        @Override
        public int compare(ChiledFeeEdit.Templates o1, ChiledFeeEdit.Templates o2) {
            return o1.getDueDate().compareToIgnoreCase(o2.getDueDate());
        }
    }
}
