/*
 * Shows a form for adding one expense tag, with the tag kind and its display wording supplied by
 * the caller. onCreate reads the stored user and school and the "tagType" and "displayType"
 * arguments, and the display wording is then reused in the toolbar title, the field hint and the
 * empty-name toast. Save rejects a blank name, and otherwise postData builds the JSON body and
 * posts it with the user's token. Results come back through notifySuccess, which on a true status
 * toasts the server's message and leaves through the activity, or through notifyError.
 */
package com.lorrelix.kriyoschool.fragments;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewExpenseTagFragment extends Fragment implements IResult {
    /**
     * tagType goes into the request body, and diplayType is only the wording shown to the user.
     */
    private String tagType, diplayType;
    private EditText name, description;
    private TextInputLayout tinputLayName;
    private Button save;
    private Userdata userdata;
    private Userdata.Details currentuser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared sp = new Shared();
        // Stored user data and school are loaded only when a context is present; postData later
        // reads both.
        if (getContext() != null) {
            userdata = sp.getuserData(getContext());
            currentuser = sp.getCurrentSchool(getContext());
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            tagType = bundle.getString("tagType");
            diplayType = bundle.getString("displayType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_new_account_lay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).center_title1.setText("Add " + diplayType);
        }
        initView(view);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a name of only spaces counts as empty and is not sent.
                if (name.getText().toString().trim().isEmpty()) {
                    AppController.getInstance().setToast("Enter " + diplayType + " Name");
                } else {
                    postData();
                }
            }
        });
    }

    private void initView(View view) {
        name = view.findViewById(R.id.et_name);
        description = view.findViewById(R.id.et_description);
        save = view.findViewById(R.id.save_btn);
        tinputLayName = view.findViewById(R.id.tinput_name_lay);
        // For "Category" the hint reads "Category Name " with a trailing space.
        tinputLayName.setHint(diplayType + " Name ");
    }

    private void postData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both text fields are trimmed before sending; an empty description still goes out as
            // an empty string.
            jsonObject.put("schoolid", currentuser.getSchoolid());
            jsonObject.put("tagType", tagType);
            jsonObject.put("name", name.getText().toString().trim());
            jsonObject.put("description", description.getText().toString().trim());
            if (getActivity() != null) {
                // The network check runs only while attached; when detached nothing is sent and no
                // progress dialog opens.
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mVolleyService = new VolleyService(this);
                    mVolleyService.tokenBase(Request.Method.POST, "https://api.schoolapp.example/Prod/api/Add_expenseTag", jsonObject, "addTag", userdata.getToken());
                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only the "addTag" result is handled, and only in this branch is the progress dialog
        // dismissed.
        if (requestType.equals("addTag")) {
            MyProgressDialog.dismiss();
            JSONObject jsonObject = (JSONObject) response;
            try {
                boolean status = jsonObject.getBoolean("status");
                // A false status or a missing message leaves the user on this form with no
                // feedback.
                if (status) {
                    String msg = jsonObject.getString("message");
                    if (msg != null) {
                        AppController.getInstance().setToast(msg);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).safelyPopUpTransact("addedExpenseTag");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Volley's NoConnectionError extends NetworkError, so a missing connection also lands here
        // and shows the snackbar.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int errCode = error.networkResponse.statusCode;
                JSONObject data = new JSONObject(responseBody);
                String message = data.getString("message");
                if (getActivity() != null) {
                    // Status 498 hands off to the activity's logout call; any other server error
                    // shows the "message" field, and all of this happens only while attached.
                    if (errCode == 498) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    } else {
                        if (message != null) {
                            AppController.getInstance().setToast(message);
                        }
                    }
                }

            } catch (JSONException | UnsupportedEncodingException ignored) {

            }
        }
    }
}
