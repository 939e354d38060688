/*
 * Lets the user create a custom label by typing a name and picking one colour that no existing
 * label already uses, then posts it to the server. The caller passes the colours already taken
 * under the "colors" argument, and onViewCreated subtracts them from the fixed ten-colour palette
 * built in onCreate. Taps on the grid toggle a single selection in tagsItemsSelected, and Done
 * checks the name, the colour and the network before sending. The VolleyService result comes back
 * through notifySuccess, which flags the label list as changed and pops this screen, or through
 * notifyError.
 */
package com.lorrelix.kriyoschool.fragments;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ColorPickAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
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

public class AddLabelFragment extends Fragment implements IResult {
    EditText labelname;
    Button done;
    RecyclerView choosecolorview;
    /**
     * Hex string of the picked colour, or null when nothing is picked; while null, Done only shows
     * a toast.
     */
    String tagsItemsSelected;
    ColorPickAdapter colorPickAdapter;
    Shared sp;
    Userdata userdata;
    Userdata.Details currentSchool;
    ArrayList<String> colorlist = new ArrayList<String>();
    /**
     * Palette colours still free, in palette order; it backs the grid, so adapter positions index
     * into this list.
     */
    ArrayList<String> remaincolorlist = new ArrayList<String>();
    ArrayList<String> totalcolorlist=new ArrayList<>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first keeps the palette at exactly the ten entries added below.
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
        ((MainActivity)getActivity()).hideKeyboard(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_label, container, false);
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity)getActivity()).lockDrawer();
        ((MainActivity)getActivity()).hideKeyboard(getActivity());
        Toolbar toolbar=((MainActivity)getActivity()).toolbar;
        ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
        ((TextView) toolbar.findViewById(R.id.center_title)).setText("Add Label");
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        labelname = (EditText) view.findViewById(R.id.labelname);
        choosecolorview = (RecyclerView) view.findViewById(R.id.colorchoose);
        Bundle bundle = getArguments();
        colorlist.clear();
        // Arguments must carry a "colors" list; with no arguments or no such key this line throws.
        colorlist.addAll(bundle.getStringArrayList("colors"));
        // only offer colours not already taken by existing labels
        for (int i = 0; i < totalcolorlist.size(); i++) {
            // The match is exact string equality, so case must agree: if "#E14C90" and "#1C5991"
            // are taken, eight colours remain, starting with "#EFC337".
            if (!colorlist.contains(totalcolorlist.get(i))) {
                remaincolorlist.add(totalcolorlist.get(i));
            }
        }

        done = (Button) view.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is taken before any trimming, so a name made only of spaces passes this
                // check.
                if (labelname.getText().toString().length() != 0) {
                    if (tagsItemsSelected != null) {
                        if (((MainActivity)getActivity()).haveNetworkConnection()) {
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("name", labelname.getText().toString());
                                jsonObject.put("colourCode", tagsItemsSelected);
                                jsonObject.put("type", "Custom");
                                VolleyService mVolleyService = new VolleyService(AddLabelFragment.this);
                                // "402" is the request-type tag handed back to the callbacks;
                                // notifySuccess does not read it.
                                mVolleyService.tokenBase(Request.Method.POST, "https://api.schoolapp.example/Prod/api/Add_label/" + currentSchool.getSchoolid(), jsonObject, "402", userdata.getToken());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ((MainActivity)getActivity()).showSnack();
                        }
                    } else {
                        AppController.getInstance().setToast("Choose Color");
                    }
                } else {
                    AppController.getInstance().setToast("Enter label name");
                }
            }
        });

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 4);
        choosecolorview.setLayoutManager(mLayoutManager);
        choosecolorview.addItemDecoration(new GridItemDecoration1(getActivity()));
        // The adapter starts with the selection still null, so no colour shows as picked.
        colorPickAdapter = new ColorPickAdapter(getActivity(), remaincolorlist, tagsItemsSelected);
        choosecolorview.setAdapter(colorPickAdapter);
        colorPickAdapter.notifyDataSetChanged();
        choosecolorview.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                choosecolorview,new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Tapping the colour already picked clears it, and tapping any other colour
                // replaces it: with "#FF8F33" picked, tapping it again leaves nothing picked.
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

    /**
     * Sets or clears the single selection, then hands the list and the new selection to the
     * adapter so the grid redraws the highlight.
     */
    private void selectitem(int position, boolean isAdd) {
        if (isAdd) {
            tagsItemsSelected = remaincolorlist.get(position);
        } else {
            tagsItemsSelected = null;
        }
        colorPickAdapter.setdata(remaincolorlist, tagsItemsSelected);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        // The response body is not examined; any success marks the label list as changed and
        // leaves this screen.
        InitialLabelFragment.isLabelChanged = true;
        ((MainActivity)getActivity()).popFragment();
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Connection failures only show the activity's snackbar, and only while the fragment is
        // still attached.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if(getActivity()!=null){
            ((MainActivity)getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The error body is read as UTF-8 JSON; if it fails to parse or lacks "message",
                // the catch swallows it and nothing is shown.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int errCode = error.networkResponse.statusCode;
                JSONObject data = new JSONObject(responseBody);
                String message = data.getString("message");
                // Status 498 goes to the activity's logout call; any other server error shows the
                // server's message as a toast.
                if (errCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }

            } catch (JSONException | UnsupportedEncodingException e1) {

            }
        }

    }
    /**
     * Each time the screen resumes it logs a Firebase Analytics screen-view event, skipped when
     * detached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity()!= null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add Label");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AddLabelFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }
}
