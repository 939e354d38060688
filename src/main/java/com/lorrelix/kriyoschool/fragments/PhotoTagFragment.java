/*
 * Lets a staff member tag children in photos that were picked before this screen opened, then
 * queues the post for a background upload. The image paths arrive in the arguments and appear in a
 * horizontal strip. A GET request tagged "100" loads the staff member's programs, and each program
 * except "untagged" becomes a tab holding a PhotoTagInnerFragment, with tabs sorted ignoring case.
 * The send button reads the public stdMap of program names to student entries, so it only posts
 * once at least one entry exists. postActivityData turns that map and the image paths into a JSON
 * payload plus attachment list, saves them as a DatabasePostModel, starts FileUploadManager and
 * leaves the screen. Responses and errors come back through the IResult callbacks.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
import com.lorrelix.kriyoschool.adapters.PhotoTagImagesAdapter;
import com.lorrelix.kriyoschool.filesUploadTasks.FileUploadManager;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.NewAttachModel;
import com.lorrelix.kriyoschool.models.PagerItem;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostDB;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostModel;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.smarttablayout.SlidingTabLayout;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTagFragment extends Fragment implements IResult {

    public ViewPager viewPager;
    public SlidingTabLayout viewPagerTab;
    public EditText eComment;
    public MaterialButton send;
    /**
     * Cleared each time the program list loads.
     */
    public Map<Integer, String> map = new HashMap<>();
    public ArrayList<String> selImagesList = new ArrayList<>();
    public ArrayList<String> title;
    /**
     * Keyed by program name, and each list's strings become that program's "students" array in the
     * posted payload. An empty map blocks sending.
     */
    public HashMap<String, ArrayList<String>> stdMap = new HashMap<>();
    Userdata userdata;
    Shared sp = new Shared();
    ArrayList<PagerItem> pagerItems = new ArrayList<>();
    MypagerAdapter mPagerAdapter;
    Userdata.Details currentSchool;
    int i;
    private TextView defaultText;
    private RecyclerView imagesView;
    private PhotoTagImagesAdapter photoTagImagesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A fresh title list is created each time the view is inflated, before notifySuccess fills
        // it.
        title = new ArrayList<>();
        return inflater.inflate(R.layout.photo_tag_main_frag_lay_new, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        userdata = sp.getuserData(getActivity());

        Bundle bunsw = this.getArguments();
        if (bunsw != null) {
            selImagesList.clear();
            // The clear only empties the default list. The field then points to the list stored
            // under "selImagesList" in the arguments, which the image strip adapter and the upload
            // both read.
            selImagesList = bunsw.getStringArrayList("selImagesList");
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Tag Children");
        ((MainActivity) getActivity()).center_title1.setVisibility(View.VISIBLE);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        // The current school supplies the school id and staff id for the programs URL, the JSON
        // payload, the upload uid and the attachment bucket path.
        currentSchool = sp.getCurrentSchool(getActivity());

        initView(rootView);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Sending needs at least one program entry in stdMap; otherwise a toast asks
                    // for a child.
                    if (stdMap.size() != 0) {
                        AppController.getInstance().trackEvent("Photo Activity Post");
                        postActivityData();
                    } else {
                        AppController.getInstance().setToast("Select atleast one Child");
                    }
                }

            }
        });
        // Programs are only requested when a connection exists, and the "100" tag is how
        // notifySuccess recognises the response. The URL ends with the school id followed by the
        // staff id, and the user token authorises the call.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            VolleyService mVolleyService = new VolleyService(this);
            mVolleyService.tokenBase(Request.Method.GET, "https://api.school-app.example/Prod/api/Specific_Staff_Programs/" + currentSchool.getSchoolid() + "/" + currentSchool.get_id(), null, "100", userdata.getToken());
        } else ((MainActivity) getActivity()).showSnack();


    }

    private void initView(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPagerTab = (SlidingTabLayout) rootView.findViewById(R.id.viewpagertab);
        viewPagerTab.setCountTextColor(Color.WHITE);
        // Colours of the count badge drawn on the tabs.
        viewPagerTab.setCountTextBgColor(Color.parseColor("#49b3ff"));
        defaultText = (TextView) rootView.findViewById(R.id.default_text);
        eComment = rootView.findViewById(R.id.message_txt);
        send = rootView.findViewById(R.id.tag_btn);
        imagesView = rootView.findViewById(R.id.images_view);
        LinearLayoutManager horizontalLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        imagesView.setLayoutManager(horizontalLayoutManager1);
        // The adapter receives the same list object held in selImagesList, so both refer to the
        // same paths.
        photoTagImagesAdapter = new PhotoTagImagesAdapter(getActivity(), selImagesList, R.layout.photo_image_item_send);
        imagesView.setHasFixedSize(true);
        imagesView.setAdapter(photoTagImagesAdapter);
        photoTagImagesAdapter.notifyDataSetChanged();
        // Keeps one tab on each side of the visible one alive while paging.
        viewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void notifySuccess(String requestType, Object res) {
        if (requestType.equals("100")) {
            // The dialog is only dismissed while an activity is attached and not finishing.
            if (getActivity() != null && !getActivity().isFinishing())
                MyProgressDialog.dismiss();
            JSONObject response = (JSONObject) res;
            if (getActivity() != null) {
                try {
                    boolean status = response.getBoolean("status");
                    if (status) {
                        JSONArray programsObj = response.getJSONArray("details");
                        // An empty "details" array skips the tab setup and shows a hint pointing
                        // to programs in the Profiles.
                        if (programsObj.length() > 0) {
                            title.clear();
                            map.clear();
                            pagerItems.clear();
                            viewPager.setVisibility(View.VISIBLE);
                            viewPagerTab.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programsObj.length(); i++) {
                                try {
                                    JSONObject pObject = programsObj.getJSONObject(i);
                                    // Programs named "untagged" in any letter case get no tab. A
                                    // malformed entry is logged and skipped by the inner catch,
                                    // and the loop carries on.
                                    if (!pObject.getString("programname").equalsIgnoreCase("untagged"))
                                        title.add(pObject.getString("programname"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (title.size() > 0) {
                                // Sorting ignores case, so "Zoo", "art", "Music" become "art",
                                // "Music", "Zoo"; a plain compareTo would put "art" last.
                                Collections.sort(title, new Comparator<String>() {
                                    @Override
                                    public int compare(String s1, String s2) {
                                        return s1.compareToIgnoreCase(s2);
                                    }
                                });

                                for (int i = 0; i < title.size(); i++) {
                                    // Each tab gets its position in the sorted list and its
                                    // program name, so the inner fragment knows which program it
                                    // shows.
                                    pagerItems.add(new PagerItem(title.get(i), PhotoTagInnerFragment.newInstance(i, title.get(i))));
                                }
                                // The child fragment manager makes the tab fragments belong to
                                // this fragment rather than to the activity.
                                mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);

                                viewPager.setAdapter(mPagerAdapter);
                                viewPagerTab.setViewPager(viewPager);
                                viewPager.setVisibility(View.VISIBLE);
                                defaultText.setVisibility(View.GONE);

                            } else {
                                // Reached when every returned program was "untagged", which leaves
                                // no tabs to show.
                                viewPager.setVisibility(View.GONE);
                                defaultText.setText(getContext().getResources().getString(R.string.staffNoPrg));
                                defaultText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            defaultText.setText(Html.fromHtml("To add programs, select " + "<font color='#ff4181'>programs</font> in the Profiles. "));
                            defaultText.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                        }
                    } else {
                        response.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A "24" response confirms a send: the toast wording depends on the image count, and the
        // screen is then popped.
        if (requestType.equals("24")) {
            if (getActivity() != null && !((MainActivity) getActivity()).isFinishing())
                MyProgressDialog.dismiss();

            // Two or more paths give "Photos Sent"; one or none gives "Photo Sent".
            if (selImagesList.size() > 1)
                AppController.getInstance().setToast("Photos Sent");
            else
                AppController.getInstance().setToast("Photo Sent");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Photo Tag");
            }


        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The dialog is dismissed for every error type before the error is handled.
        if (getActivity() != null && !getActivity().isFinishing()) {
            MyProgressDialog.dismiss();
        }
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            String json;
            try {
                // A server error body is parsed as JSON with a "message" field. A body that is not
                // valid JSON or lacks "message" ends in the ignored catch, so no toast appears.
                json = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int errorCode = error.networkResponse.statusCode;
                JSONObject json1 = new JSONObject(json);
                String serverError = json1.getString("message");

                // Status 498 starts a logout through MainActivity; any other server error shows
                // the server's message as a toast.
                if (errorCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (serverError != null)
                        AppController.getInstance().setToast(serverError);
                }

            } catch (JSONException ignored) {
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is left alone when the activity is finishing.
        if (!((MainActivity) getActivity()).isFinishing()) {
            MyProgressDialog.dismiss();
        }
    }

    /**
     * Builds the post and queues it for upload. The wait dialog shown here is not dismissed on the
     * connected path; it stays until onDestroyView runs.
     */
    private void postActivityData() {
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        JSONObject acData = new JSONObject();
        try {
            acData.put("comments", eComment.getText().toString());
            acData.put("teacherid", currentSchool.get_id());
            acData.put("schoolid", currentSchool.getSchoolid());
            acData.put("activityname", "Photo");

            JSONArray stArr = new JSONArray();
            // Each map entry becomes one program object. For example, "Art" with ["s1","s2"]
            // becomes {"programname":"Art","students":["s1","s2"]}. HashMap gives no fixed order,
            // so program order in the array is arbitrary.
            for (Map.Entry<String, ArrayList<String>> entry : stdMap.entrySet()) {
                JSONObject pr = new JSONObject();
                pr.put("programname", entry.getKey());

                JSONArray stds = new JSONArray();
                for (String st : entry.getValue()
                ) {
                    stds.put(st);
                }
                pr.put("students", stds);

                stArr.put(pr);

            }
            acData.put("studentdetails", stArr);
            ArrayList<NewAttachModel> mediaArr = new ArrayList<>();
            // Each selected path becomes an image attachment whose bucket path is built from the
            // school id, one attachment per path.
            for (int i = 0; i < selImagesList.size(); i++) {
                String medPath = selImagesList.get(i);
                NewAttachModel attachModel = new NewAttachModel();
                attachModel.setPath(medPath);
                attachModel.setType("image");
                attachModel.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/" + "Images");
                mediaArr.add(attachModel);
            }
            // The record is only saved and the upload only started when a connection exists.
            // Otherwise the dialog is dismissed, a snack is shown and nothing is stored.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                DatabasePostModel databasePostModel = new DatabasePostModel();
                // The uid has the form and_<staff id>_<epoch millis>. The separate Date used for
                // notiID below can differ from it by a millisecond.
                String uid = "and_" + currentSchool.get_id() + "_" + String.valueOf(new Date().getTime());
                databasePostModel.setUid(uid);
                databasePostModel.setJsonString(acData.toString());
                databasePostModel.setAttachments(mediaArr);
                databasePostModel.setActCount(1);
                databasePostModel.setNotiID(new Date().getTime());
                databasePostModel.setActName("Photos");
                databasePostModel.setTeacherName(currentSchool.getFirstname());

                // The record is saved before the upload starts, so the upload manager works from a
                // stored post.
                DatabasePostDB.getInstance(getActivity()).databasePostDuo().insertOnlySingleRecord(databasePostModel);
                FileUploadManager.startUpload(databasePostModel, getContext().getApplicationContext());
                // The long background-upload toast appears only when there is at least one
                // attachment.
                if (mediaArr.size() > 0) {
                    AppController.getInstance().setToastLong("Uploading the attachments in the background. Check back in History in a couple of mins");
                }
                ((MainActivity) getActivity()).safelyPopUpTransact("Photo Tag");
            } else {
                MyProgressDialog.dismiss();
                ((MainActivity) getActivity()).showSnack();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

}
