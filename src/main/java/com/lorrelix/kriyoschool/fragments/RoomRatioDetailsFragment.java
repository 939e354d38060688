/*
 * Loads the staff and children listed for one program of the user's current school from the
 * backend, sorts them, and shows them in two collapsible four-column grids. onCreate reads the
 * program name from the arguments, and onViewCreated sets up the host activity, reads the stored
 * user and school, binds one adapter to each list and then calls calApi. The reply comes back
 * through the IResult callbacks under the tag "ssdetails". notifySuccess refills the two list
 * fields in place and notifies their adapters, while the click listeners expand or collapse each
 * section based on those same lists.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectedStaffAdaper;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.RoomRatioDetailsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that VolleyService, which is built with this fragment, can hand back the
 * reply or the error for the request made in calApi.
 */
public class RoomRatioDetailsFragment extends Fragment implements IResult {
    /**
     * Comes from the "programName" argument and stays null when no arguments were given; it is
     * used as the toolbar title and as the "programname" request field.
     */
    private String programName;
    private RecyclerView staffView, childView;
    private TextView staffText, childText, noChildText, noStaffText;
    private ImageView staffPlus, staffMinus;
    private ImageView childPlus, childMinus;
    private Userdata userdata;
    private Userdata.Details userSchool;
    private Shared sp;
    /**
     * Both adapters are the same class, one built over staffList and one over childList.
     */
    private SelectedStaffAdaper selectedStaffAdaper, selectedChildAdapter;
    /**
     * staffList and childList are given to the adapters at construction and later refilled with
     * clear and addAll, never reassigned, before notifyDataSetChanged is called on the adapter
     * built over each one.
     */
    private ArrayList<RoomRatioDetailsModel> staffList = new ArrayList<>();
    private ArrayList<RoomRatioDetailsModel> childList = new ArrayList<>();

    public RoomRatioDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was created without a bundle; programName
        // then stays null, so the title is left unchanged and org.json's put with a null value
        // leaves "programname" out of the request body.
        Bundle bundle = getArguments();
        if (bundle != null) {
            programName = bundle.getString("programName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.room_ratio_details_lay, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is cast to MainActivity without a check. The screen is locked to portrait, the
        // drawer is locked, and the toolbar icons and profile picture are hidden while this screen
        // shows.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            if (programName != null) {
                ((MainActivity) getActivity()).center_title1.setText(programName);
            }
        }
        // The user token and the current school id read here are used in calApi without a null
        // check, so both must already be stored before this screen opens.
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        userSchool = sp.getCurrentSchool(getActivity());

        staffView = view.findViewById(R.id.staff_view);
        childView = view.findViewById(R.id.children_view);
        noStaffText = view.findViewById(R.id.nostaff);
        noChildText = view.findViewById(R.id.nochild);
        staffPlus = view.findViewById(R.id.staffplus);
        staffMinus = view.findViewById(R.id.staffminus);
        childPlus = view.findViewById(R.id.childplus);
        childMinus = view.findViewById(R.id.childminus);
        staffText = view.findViewById(R.id.staff);
        childText = view.findViewById(R.id.children);

        staffView.setHasFixedSize(true);
        // Four columns per row; the children grid below uses the same setup.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        staffView.setLayoutManager(gridLayoutManager);
        staffView.addItemDecoration(new GridItemDecoration1(getActivity()));
        selectedStaffAdaper = new SelectedStaffAdaper(getContext(), staffList);
        staffView.setAdapter(selectedStaffAdaper);

        childView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(getActivity(), 4);
        childView.setLayoutManager(gridLayoutManager1);
        childView.addItemDecoration(new GridItemDecoration1(getActivity()));
        selectedChildAdapter = new SelectedStaffAdaper(getContext(), childList);
        childView.setAdapter(selectedChildAdapter);

        // The request starts before the listeners are set and answers later, so until
        // notifySuccess runs both lists are empty and the plus buttons would show the empty-state
        // texts.
        calApi();

        // Collapsing hides both the grid and the empty-state text and swaps the minus icon back to
        // plus.
        staffMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                staffPlus.setVisibility(View.VISIBLE);
                staffMinus.setVisibility(View.GONE);
                staffView.setVisibility(View.GONE);
                noStaffText.setVisibility(View.GONE);
            }
        });

        // Expanding chooses between the grid and the "no staff" text based on whether staffList is
        // empty at the moment of the click.
        staffPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (staffList.size() == 0) {
                    staffPlus.setVisibility(View.GONE);
                    staffMinus.setVisibility(View.VISIBLE);
                    noStaffText.setVisibility(View.VISIBLE);
                    staffView.setVisibility(View.GONE);
                } else {
                    staffPlus.setVisibility(View.GONE);
                    staffMinus.setVisibility(View.VISIBLE);
                    noStaffText.setVisibility(View.GONE);
                    staffView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Mirrors the staff minus listener for the children section.
        childMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childPlus.setVisibility(View.VISIBLE);
                childMinus.setVisibility(View.GONE);
                childView.setVisibility(View.GONE);
                noChildText.setVisibility(View.GONE);
            }
        });

        // Mirrors the staff plus listener, checking childList instead.
        childPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childList.size() == 0) {
                    childPlus.setVisibility(View.GONE);
                    childMinus.setVisibility(View.VISIBLE);
                    noChildText.setVisibility(View.VISIBLE);
                    childView.setVisibility(View.GONE);
                } else {
                    childPlus.setVisibility(View.GONE);
                    childMinus.setVisibility(View.VISIBLE);
                    noChildText.setVisibility(View.GONE);
                    childView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping the header toggles the section. A visible plus icon means the section is
        // collapsed, so it expands the same way the plus button does; otherwise it collapses the
        // same way the minus button does.
        staffText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (staffPlus.getVisibility() == View.VISIBLE) {
                    if (staffList.size() == 0) {
                        staffPlus.setVisibility(View.GONE);
                        staffMinus.setVisibility(View.VISIBLE);
                        noStaffText.setVisibility(View.VISIBLE);
                        staffView.setVisibility(View.GONE);
                    } else {
                        staffPlus.setVisibility(View.GONE);
                        staffMinus.setVisibility(View.VISIBLE);
                        noStaffText.setVisibility(View.GONE);
                        staffView.setVisibility(View.VISIBLE);
                    }
                } else {
                    staffPlus.setVisibility(View.VISIBLE);
                    staffMinus.setVisibility(View.GONE);
                    staffView.setVisibility(View.GONE);
                    noStaffText.setVisibility(View.GONE);
                }
            }
        });

        // Same toggle as the staff header, applied to the children views and childList.
        childText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childPlus.getVisibility() == View.VISIBLE) {
                    if (childList.size() == 0) {
                        childPlus.setVisibility(View.GONE);
                        childMinus.setVisibility(View.VISIBLE);
                        noChildText.setVisibility(View.VISIBLE);
                        childView.setVisibility(View.GONE);
                    } else {
                        childPlus.setVisibility(View.GONE);
                        childMinus.setVisibility(View.VISIBLE);
                        noChildText.setVisibility(View.GONE);
                        childView.setVisibility(View.VISIBLE);
                    }
                } else {
                    childPlus.setVisibility(View.VISIBLE);
                    childMinus.setVisibility(View.GONE);
                    childView.setVisibility(View.GONE);
                    noChildText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends the school id and program name with method code 2, the "ssdetails" tag and the user's
     * token; the progress dialog shown here is dismissed in notifySuccess for that tag or in
     * notifyError.
     */
    private void calApi() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("schoolid", userSchool.getSchoolid());
            jsonObject.put("programname", programName);
            // The dialog is shown only after both put calls succeed, so a JSONException leaves no
            // dialog open and sends no request.
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            VolleyService mVolleyService = new VolleyService(this);
            mVolleyService.tokenBase(2,
                    "https://api.school-backend.example/Prod/api/detail_Room_Ratio", jsonObject
                    , "ssdetails", userdata.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the "ssdetails" tag is handled. When "status" is false nothing changes, and a missing
     * "status", "details", "staff" or "students" key throws before the lists are cleared, leaving
     * the earlier contents on screen.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("ssdetails")) {
            MyProgressDialog.dismiss();
            JSONObject responseObject = (JSONObject) response;
            try {
                if (responseObject.getBoolean("status")) {
                    JSONObject detailsObject = (JSONObject) ((JSONObject) response).get("details");
                    JSONArray staffArray = detailsObject.getJSONArray("staff");
                    JSONArray studentsArray = detailsObject.getJSONArray("students");
                    // The lists are emptied before refilling so a repeated reply replaces the
                    // entries rather than appending to them.
                    staffList.clear();
                    childList.clear();

                    Gson gson = new Gson();
                    // One TypeToken serves both arrays; for a List target Gson creates an
                    // ArrayList, which is what makes the assignments to ArrayList variables below
                    // work.
                    Type type1 = new TypeToken<List<RoomRatioDetailsModel>>() {
                    }.getType();
                    ArrayList<RoomRatioDetailsModel> sList = gson.fromJson(staffArray.toString(), type1);
                    ArrayList<RoomRatioDetailsModel> cList = gson.fromJson(studentsArray.toString(), type1);

                    // Sorting and priorities apply only when there are at least two entries; a
                    // single entry is shown as is, with no priority set.
                    if (sList.size() > 1) {
                        // Names are sorted first, ignoring case, and then the list is sorted again
                        // by priority. Collections.sort is stable, so names stay alphabetical
                        // within each status group. For example, Zoe IN, adam OUT and Bob IN
                        // become adam, Bob, Zoe after the first sort, get b, a, a, and end as Bob,
                        // Zoe, adam.
                        Collections.sort(sList, new Comparator<RoomRatioDetailsModel>() {
                            public int compare(RoomRatioDetailsModel v1, RoomRatioDetailsModel v2) {
                                return v1.getFirstname().compareToIgnoreCase(v2.getFirstname());
                            }
                        });

                        // Order by attendance status: IN, OUT, LEAVE, ABSENT, then unmarked
                        for (int j=0; j<sList.size(); j++) {
                            // A null status, "UNMARK" and any unlisted status all get "e", so
                            // those people sort last.
                            if (sList.get(j).getStatus() != null) {
                                switch (sList.get(j).getStatus()) {
                                    case "IN":
                                        sList.get(j).setPriority("a");
                                        break;
                                    case "OUT":
                                        sList.get(j).setPriority("b");
                                        break;
                                    case "LEAVE":
                                        sList.get(j).setPriority("c");
                                        break;
                                    case "ABSENT":
                                        sList.get(j).setPriority("d");
                                        break;
                                    case "UNMARK":
                                        sList.get(j).setPriority("e");
                                        break;
                                    default:
                                        sList.get(j).setPriority("e");
                                        break;
                                }
                            } else {
                                sList.get(j).setPriority("e");
                            }
                        }

                        // Priorities are single letters a to e, so comparing the strings orders
                        // the groups as IN, OUT, LEAVE, ABSENT, then the rest.
                        Collections.sort(sList, new Comparator<RoomRatioDetailsModel>() {
                            public int compare(RoomRatioDetailsModel v1, RoomRatioDetailsModel v2) {
                                return v1.getPriority().compareToIgnoreCase(v2.getPriority());
                            }
                        });
                    }

                    // Each staff entry has its staff flag set to true, while the children entries
                    // get false below.
                    staffList.addAll(sList);
                    if (staffList.size() > 0) {
                        for (RoomRatioDetailsModel staffModel : staffList) {
                            staffModel.setStaff(true);
                        }
                        // The staff grid is made visible on load without changing the plus or
                        // minus icons.
                        staffView.setVisibility(View.VISIBLE);
                        noStaffText.setVisibility(View.GONE);
                        selectedStaffAdaper.notifyDataSetChanged();
                    } else {
                        staffView.setVisibility(View.GONE);
                        noStaffText.setVisibility(View.VISIBLE);
                    }

                    // Children go through the same name sort, priority mapping and stable priority
                    // sort as staff.
                    if (cList.size() > 1) {
                        Collections.sort(cList, new Comparator<RoomRatioDetailsModel>() {
                            public int compare(RoomRatioDetailsModel v1, RoomRatioDetailsModel v2) {
                                return v1.getFirstname().compareToIgnoreCase(v2.getFirstname());
                            }
                        });

                        for (int j=0; j<cList.size(); j++) {
                            if (cList.get(j).getStatus() != null) {
                                switch (cList.get(j).getStatus()) {
                                    case "IN":
                                        cList.get(j).setPriority("a");
                                        break;
                                    case "OUT":
                                        cList.get(j).setPriority("b");
                                        break;
                                    case "LEAVE":
                                        cList.get(j).setPriority("c");
                                        break;
                                    case "ABSENT":
                                        cList.get(j).setPriority("d");
                                        break;
                                    case "UNMARK":
                                        cList.get(j).setPriority("e");
                                        break;
                                    default:
                                        cList.get(j).setPriority("e");
                                        break;
                                }
                            } else {
                                cList.get(j).setPriority("e");
                            }
                        }

                        // Stable sort by priority again, keeping names alphabetical inside each
                        // status group.
                        Collections.sort(cList, new Comparator<RoomRatioDetailsModel>() {
                            public int compare(RoomRatioDetailsModel v1, RoomRatioDetailsModel v2) {
                                return v1.getPriority().compareToIgnoreCase(v2.getPriority());
                            }
                        });
                    }
                    // An empty children list shows the "no children" text in place of the grid.
                    childList.addAll(cList);
                    if (childList.size() > 0) {
                        for (RoomRatioDetailsModel childModel : childList) {
                            childModel.setStaff(false);
                        }
                        childView.setVisibility(View.VISIBLE);
                        noChildText.setVisibility(View.GONE);
                        selectedChildAdapter.notifyDataSetChanged();
                    } else {
                        childView.setVisibility(View.GONE);
                        noChildText.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The progress dialog is dismissed for every error. A network error shows the host's snackbar,
     * and a server error is read for a JSON "message". Any other error type only dismisses the
     * dialog.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The error body is decoded as UTF-8 and must be a JSON object with a "message"
                // string; otherwise the JSONException is swallowed and nothing is shown.
                String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int responseCode = error.networkResponse.statusCode;
                JSONObject errorObject = new JSONObject(responseBody);
                // "message" is read before the status code is checked, so a 498 reply with no
                // "message" key ends in the catch and calAPILogout is not called.
                String message = errorObject.getString("message");
                if (getActivity() != null) {
                    // Status 498 triggers MainActivity's logout call with this fragment passed in,
                    // and any other server error shows the message as a toast.
                    if (responseCode == 498) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    } else if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException e) {

            }
        }
    }
}
