/*
 * Edits one existing label's name and color, or deletes it, for the current school. Network
 * replies come back through the IResult callbacks. onCreate sets up the fixed palette.
 * onViewCreated reads the label and the colors already in use from the arguments, and fills the
 * color grid with the label's own color plus the palette colors not in use. Done sends an edit
 * request tagged "402", and the toolbar delete action opens a confirmation dialog that sends a
 * request tagged "15". notifySuccess uses the tag to tell the two replies apart; on success it
 * sets InitialLabelFragment.isLabelChanged and pops this fragment.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ColorPickAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.EnquiriesModel;
import com.lorrelix.kriyoschool.models.LabelModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that VolleyService can hand server replies and failures back to
 * notifySuccess and notifyError.
 */
public class EditLabelFragment extends Fragment implements IResult {
    EditText labelname;
    Button done;
    RecyclerView choosecolorview;
    Shared sp;
    LabelModel labelModel;
    ColorPickAdapter colorPickAdapter;
    Userdata userdata;
    Userdata.Details currentSchool;
    /**
     * Colors passed in under the "colors" argument; any palette color in this list is left out of
     * the grid.
     */
    ArrayList<String> colorlist = new ArrayList<>();
    /**
     * Colors the grid actually shows, in grid order; a grid position indexes straight into this
     * list.
     */
    ArrayList<String> remaincolorlist = new ArrayList<>();
    /**
     * The full fixed palette of ten colors.
     */
    ArrayList<String> totalcolorlist = new ArrayList<>();
    /**
     * The color picked in the grid, or null after the picked color is tapped again; Done refuses
     * to save while it is null.
     */
    String tagsItemsSelected;
    private Dialog dialog;
    int statuscode;
    private ArrayList<EnquiriesModel> checkenquiries;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Clearing first keeps the palette at exactly the ten entries below.
        totalcolorlist.clear();
        totalcolorlist.add("#E14C90");
        totalcolorlist.add("#EFC337");
        totalcolorlist.add("#FF8F33");
        totalcolorlist.add("#72DAC0");
        totalcolorlist.add("#AB57FF");
        totalcolorlist.add("#F4AAA8");
        totalcolorlist.add("#D8C9FF");
        totalcolorlist.add("#9ad3de");
        totalcolorlist.add("#AB47BC");
        totalcolorlist.add("#1C5991");
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        checkenquiries = new ArrayList<>();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Shows the delete item for this screen; this assumes the host activity's menu contains
        // menu_delete_.
        MenuItem item = menu.findItem(R.id.menu_delete_);
        item.setVisible(true);
        View actionView = item.getActionView();
        // The listener goes on the action view because a custom action view takes the tap itself.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().trackEvent("Delete Label");
                deletedata();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the add-label layout, so the views looked up below come from that layout.
        return inflater.inflate(R.layout.fragment_add_label, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());

        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        TextView centerTitle = (TextView) toolbar.findViewById(R.id.center_title);
        centerTitle.setText("Edit Label");
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        labelname = (EditText) view.findViewById(R.id.labelname);
        choosecolorview = (RecyclerView) view.findViewById(R.id.colorchoose);
        // The arguments must hold "colors" and "label"; without "colors", addAll receives null and
        // throws.
        Bundle bundle = getArguments();
        colorlist.clear();
        colorlist.addAll(bundle.getStringArrayList("colors"));
        labelModel = bundle.getParcelable("label");
        labelname.setText(labelModel.getName());
        // The label's own color goes first so that it stays selectable even though other colors
        // are filtered out.
        remaincolorlist.clear();
        remaincolorlist.add(labelModel.getColourCode());
        // Preselecting the current color lets Done save a name-only change without touching the
        // grid.
        tagsItemsSelected = labelModel.getColourCode();
        // Example: colors ["#E14C90","#EFC337"] and label color "#EFC337" give
        // ["#EFC337","#FF8F33","#72DAC0",…], which is the label color plus the eight unused
        // palette colors.
        for (int i = 0; i < totalcolorlist.size(); i++) {
            if (!colorlist.contains(totalcolorlist.get(i))) {
                remaincolorlist.add(totalcolorlist.get(i));
            }
        }
        done = (Button) view.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty name is rejected; a name of spaces has a nonzero length and is
                // sent.
                if (labelname.getText().toString().length() != 0) {
                    if (tagsItemsSelected != null) {
                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            // The progress dialog stays up until notifySuccess or notifyError
                            // dismisses it.
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("name", labelname.getText().toString());
                                jsonObject.put("colourCode", tagsItemsSelected);
                                jsonObject.put("type", "Custom");
                                VolleyService serivice = new VolleyService(EditLabelFragment.this);
                                // The school id and label id form the path, and the tag "402" is
                                // what notifySuccess matches to treat the reply as an edit.
                                serivice.tokenBase(2, "https://api.backend.example/Prod/api/Edit_label/" + currentSchool.getSchoolid() + "/" + labelModel.get_id(), jsonObject, "402", userdata.getToken());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            ((MainActivity) getActivity()).showSnack();
                        }
                    } else {
                        AppController.getInstance().setToast("Choose Color");
                    }

                } else {
                    AppController.getInstance().setToast("Enter label name");
                }

            }
        });
        // Four colors per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        choosecolorview.setLayoutManager(layoutManager);
        choosecolorview.addItemDecoration(new GridItemDecoration1(getActivity()));
        // The adapter receives the list and the current selection so it can highlight the
        // preselected color.
        colorPickAdapter = new ColorPickAdapter(getActivity(), remaincolorlist, tagsItemsSelected);
        choosecolorview.setAdapter(colorPickAdapter);
        colorPickAdapter.notifyDataSetChanged();
        choosecolorview.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), choosecolorview, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Tapping the selected color clears the selection, and tapping any other color
                // selects it. Example: with "#FF8F33" selected, tapping "#FF8F33" sets null and
                // tapping "#72DAC0" selects "#72DAC0".
                if (tagsItemsSelected != null) {
                    if (tagsItemsSelected.equals(remaincolorlist.get(position))) {
                        selectitem(position, false);
                    } else {
                        selectitem(position, true);
                    }
                } else {
                    selectitem(position, true);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void selectitem(int position, boolean isselected) {
        if (isselected) {
            tagsItemsSelected = remaincolorlist.get(position);
        } else {
            tagsItemsSelected = null;
        }
        // Sends the list and the new selection back to the adapter so the highlight moves or
        // disappears.
        colorPickAdapter.setdata(remaincolorlist, tagsItemsSelected);

    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // The progress dialog is dismissed for every reply, whatever its tag.
        MyProgressDialog.dismiss();
        if (requestType.equals("402")) {
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                // A true status flags InitialLabelFragment that labels changed, and the user
                // leaves this screen.
                if (jsonObject.getBoolean("status") == true) {
                    InitialLabelFragment.isLabelChanged = true;
                    AppController.getInstance().setToast("Label Updated");
                    // The reply can arrive after the fragment has left its activity, so popping is
                    // skipped then.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).popFragment();
                    }
                } else if (jsonObject.getBoolean("status") != true) {

                    // A false status keeps the user here and shows the server's message.
                    AppController.getInstance().setToast(jsonObject.getString("message"));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("15")) {
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                if (jsonObject.getBoolean("status") == true) {
                    InitialLabelFragment.isLabelChanged = true;
                    AppController.getInstance().setToast("Label Deleted");
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).popFragment();
                    }
                } else if (jsonObject.getBoolean("status") != true) {

                    AppController.getInstance().setToast(jsonObject.getString("message"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Connection-level failures show the activity's snackbar. Errors that are neither network
        // nor server errors only dismiss the progress dialog.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {

            // Status 498 makes the activity call its logout API, with this fragment as the
            // callback.
            if (error.networkResponse.statusCode == 498) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).calAPILogout(this);
                }
            } else {
                try {
                    // Any other server error body is read as UTF-8 JSON, and its "message" field
                    // is shown as a toast.
                    String responsebody = new String(error.networkResponse.data, "utf-8");
                    JSONObject data = new JSONObject(responsebody);
                    String message = data.getString("message");
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }

                } catch (UnsupportedEncodingException errorr) {
                    errorr.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Builds and shows the confirmation dialog for deleting this label; the dialog is stored in a
     * field so onDestroyView can dismiss it.
     */
    private void deletedata() {
        if (getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.alert_delete_program);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            // Applies the DialogTheme style's enter and exit animations to the dialog window.
            wmlp.windowAnimations = R.style.DialogTheme;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView messageView = (TextView) dialog.findViewById(R.id.txview);
            Button buttonok = (Button) dialog.findViewById(R.id.buttonok);
            Button buttonexit = (Button) dialog.findViewById(R.id.buttonexit);


            // Confirming sends the delete if a network connection exists. The dialog closes either
            // way, while a sent request is still running.
            buttonok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            MyProgressDialog.show(getActivity(), R.string.dellabel);
                            VolleyService service = new VolleyService(EditLabelFragment.this);
                            // The delete request carries no body, and its tag "15" routes the
                            // reply to the delete branch of notifySuccess.
                            service.tokenBase(3, "https://api.backend.example/Prod/api/delete_label/" + currentSchool.getSchoolid() + "/" + labelModel.get_id(), null, "15", userdata.getToken());

                        } else {
                            ((MainActivity) getActivity()).showSnack();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            buttonexit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // Showing a dialog on a finishing activity can throw, so the dialog is shown only
            // while the activity is alive.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle params = new Bundle();
            // Logs a screen-view analytics event each time the fragment resumes, not only on first
            // display.
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Edit Label");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "EditLabelFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses an open delete dialog so it does not outlive the fragment's view.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
