/*
 * Shows one enquiry inside MainActivity as a two-tab pager with a timeline tab and a details tab,
 * and keeps both tabs matched to the server copy. onCreate reads the title, enquiry id and
 * parcelled enquiry from the arguments, and onViewCreated then sets up the host screen and the
 * pager. setSelTags posts a label change with request tag "type2". When that succeeds,
 * notifySuccess calls resetData, which fetches the enquiry again under tag "24" and hands the
 * parsed model to both child fragments.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.EnquiriesModel;
import com.lorrelix.kriyoschool.models.LabelModel;
import com.lorrelix.kriyoschool.models.PagerItem;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.smarttablayout.SlidingTabLayout;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnqTimeLineDetailsFrag extends Fragment implements IResult {
    private String stTitle, stEnqID;
    public SlidingTabLayout viewPagerTab;
    /**
     * Held on the fragment, not the view, so it outlives view recreation; index 0 is the timeline
     * tab and index 1 the details tab, the order notifySuccess relies on.
     */
    ArrayList<PagerItem> pagerItems = new ArrayList<>();
    public MypagerAdapter mPagerAdapter;
    public ViewPager viewPager;
    private EnquiriesModel enqModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here: the fragment must be created with a bundle carrying
        // "title", "enqID" and "enq".
        Bundle bundle = getArguments();
        stTitle = bundle.getString("title");
        stEnqID = bundle.getString("enqID");
        enqModel = bundle.getParcelable("enq");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.enq_timeline_details_main_frag, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText(stTitle);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // With only two pages, a limit of one keeps the tab not on screen alive while the other is
        // shown.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = (SlidingTabLayout) view.findViewById(R.id.viewpagertab);
        // Guarded by the field i so the two tab fragments are created only on the first view
        // creation; later calls reuse the same instances from pagerItems.
        if (i == 0) {
            pagerItems.add(new PagerItem("Timeline", EnqTimeLineFrag.newInstance(enqModel)));
            pagerItems.add(new PagerItem("Details", EnqDetailsFrag.newInstance(enqModel)));
            i++;
        }
        // The adapter is rebuilt on every view creation, but it wraps the same pagerItems list and
        // uses the child fragment manager, so the tabs belong to this fragment.
        mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
        viewPager.setAdapter(mPagerAdapter);
        viewPagerTab.setViewPager(viewPager);
        mPagerAdapter.notifyDataSetChanged();
    }

    int i = 0;

    /**
     * Fetches the current enquiry again using the stored user's token, the current school id and
     * stEnqID; tag "24" routes the reply to the first branch of notifySuccess.
     */
    public void resetData() {
        Shared shared = new Shared();
        Userdata userdata = shared.getuserData(getActivity());
        Userdata.Details currentSchool = shared.getCurrentSchool(getActivity());
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.GET, "https://api.school-app.example/Prod/api/labels/Specific_Enquiry/" + currentSchool.getSchoolid() + "/" + stEnqID, null, "24", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Replies are told apart only by the tag string passed to tokenBase.
        if (requestType.equals("24")) {
            MyProgressDialog.dismiss();
            JSONObject jsonObject = (JSONObject) response;
            try {
                // A false status is ignored without any message, and the progress dialog has
                // already been dismissed.
                if (jsonObject.getBoolean("status")) {
                    if (getActivity() != null) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("details");
                        Gson gson = new Gson();
                        Type listType1 = new TypeToken<EnquiriesModel>() {
                        }.getType();
                        // The server's "details" object replaces the parcelled model, so a later
                        // setSelTags sends the id from the refreshed copy.
                        enqModel = gson.fromJson(jsonObject1.toString(), listType1);
                        ((EnqTimeLineFrag) pagerItems.get(0).getFragment()).resetData(enqModel);
                        ((EnqDetailsFrag) pagerItems.get(1).getFragment()).resetData(enqModel);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("type2")) {
            // A successful label update triggers a full reload, so both tabs show the new timeline
            // entry from the server rather than a local edit.
            MyProgressDialog.dismiss();
            resetData();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // A connectivity failure gets the activity's snackbar; other error types apart from
        // ServerError are dropped after the dialog closes.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            String errorMessage = "";
            try {
                // The error body is decoded as UTF-8 and read as JSON with a "message" field.
                // Status 498 logs the user out through the activity; any other status shows the
                // message as a toast. A body that is not valid JSON is swallowed, so nothing is
                // shown.
                errorMessage = new String(error.networkResponse.data, "utf-8");
                int errorCode = error.networkResponse.statusCode;
                JSONObject errorObject = new JSONObject(errorMessage);
                errorMessage = errorObject.getString("message");
                if (errorCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else if (errorMessage != null) {
                    AppController.getInstance().setToast(errorMessage);
                }
            } catch (JSONException | UnsupportedEncodingException je) {
            }
        }
    }

    /**
     * Posts the chosen labels as a timeline entry. The list must be non-empty, since get(0) is
     * read first. With labels "New" and "Hot", the note becomes "<firstname> changed the status to
     * 'New' and 'Hot '". With three or more labels, only the first is named in the note, but every
     * id goes into "labels".
     */
    public void setSelTags(ArrayList<LabelModel> selTagsList) {
        Shared shared = new Shared();
        Userdata userdata = shared.getuserData(getActivity());
        Userdata.Details currentSchool = shared.getCurrentSchool(getActivity());
        try {
            // Timestamp of the change, formatted on the device.
            String date = formatDate1(Calendar.getInstance().getTimeInMillis());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "labels");
            JSONArray jarr = new JSONArray();
            JSONObject jarrObj = new JSONObject();
            if (selTagsList.size() == 2) {
                jarrObj.put("note", currentSchool.getFirstname() + " changed the status to '" + selTagsList.get(0).getName() + "' and '" + selTagsList.get(1).getName() + " '");
            } else {
                jarrObj.put("note", currentSchool.getFirstname() + " changed the status to '" + selTagsList.get(0).getName() + " '");
            }
            jarrObj.put("action", "labelchange");
            jarrObj.put("time", date);
            jarr.put(jarrObj);
            jsonObject.put("arrayobj", jarr);
            // An empty "obj" is sent along with the "arrayobj" entry.
            jsonObject.put("obj", new JSONObject());
            JSONArray jTags = new JSONArray();
            for (int i = 0; i < selTagsList.size(); i++) {
                jTags.put(selTagsList.get(i).get_id());
            }
            jsonObject.put("labels", jTags);
            jsonObject.put("schoolid", currentSchool.getSchoolid());
            // Needs enqModel set, either from the arguments or from the last reload.
            jsonObject.put("enquiryid", enqModel.get_id());
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.POST, "https://api.school-app.example/Prod/api/Enquiry_TimeLineUpdate", jsonObject, "type2", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String formatDate1(Long timeStamp) {
        // Day, short month name, comma, year, two spaces, then 12-hour time and an AM/PM marker,
        // using the device's default locale because none is given.
        SimpleDateFormat sfd = new SimpleDateFormat("dd MMM, yyyy  hh:mm aa");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        String date = sfd.format(cal.getTime());
        return date;
    }
}
