/*
 * Plays a video received as a Uri argument, loads the staff member's programs from the server as
 * one tab per program, and posts the video tagged to the selected children. Setup in onViewCreated
 * starts playback behind a blocking dialog and sends the program request tagged "100";
 * notifySuccess turns that reply into pager pages. Selected children are read from the public
 * stdMap, keyed by program name, which this class only reads and never writes. Sending builds a
 * JSON body, stores it with the video as a local database record and hands that record to
 * FileUploadManager before leaving the screen.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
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

/**
 * Receives network results through IResult, where the request tag passed to VolleyService decides
 * which branch of notifySuccess handles the reply.
 */
public class VideoTagMainFragent extends Fragment implements IResult {
    Shared sp = new Shared();
    /**
     * Read from the "videoUri" argument; it is both the playback source and, through getPath(),
     * the local file recorded as the attachment when sending.
     */
    public Uri videori;
    private ProgressDialog pDialog;
    //////////////////////////////////New Pager Fields//////////////////////////////////
    public ViewPager viewPager;
    /**
     * The tab strip bound to viewPager once the programs have loaded.
     */
    public SlidingTabLayout viewPagerTab;
    public EditText eComment;
    public MaterialButton send;
    private TextView defaultText;
    int i;
    MypagerAdapter  mPagerAdapter;
    Userdata.Details currentSchool;
    private VideoView videoview;
    Userdata userdata;

    /**
     * Program names shown as tab titles; it is allocated in onCreateView, so a program reply is
     * only handled after the view exists.
     */
    public ArrayList<String>title;
    public Map<Integer,String> map = new HashMap<Integer, String>();
    /**
     * One entry per tab, rebuilt from title on every successful program reply.
     */
    ArrayList<PagerItem> pagerItems = new ArrayList<>();
    /**
     * Program name mapped to the ids of the children selected in it; send refuses to post while it
     * has no entries.
     */
    public HashMap<String,ArrayList<String>> stdMap = new HashMap<String,ArrayList<String>>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Allocated on each view creation, so a recreated view starts with an empty title list.
        title = new ArrayList<String>();
        return inflater.inflate(R.layout.video_tag_main_frag_lay_new, container, false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Both values come from shared preferences: the token authorises the program request, and
        // the school and teacher ids go into the URL and the post body.
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        Bundle b = getArguments();
        if (b != null) {
            // The key must match the one VideoViewFragment uses when it opens this screen; with no
            // arguments videori stays null.
            videori = b.getParcelable("videoUri");

        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Tag Children");
        ((MainActivity) getActivity()).center_title1.setVisibility(View.VISIBLE);
        // Must run before the video and button setup below, which use the views it looks up.
        initView(view);

        // Stays up until the player reports prepared or an error, and cannot be cancelled, so the
        // user waits for buffering.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(getResources().getString(R.string.wait_message));
        pDialog.setMessage("Buffering...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        try {
            MediaController mediaController = new MediaController(getActivity());
            mediaController.setAnchorView(videoview);

            videoview.setMediaController(mediaController);
            videoview.setVideoURI(videori);
            // Returning true marks the error as handled, so VideoView does not show its own error
            // dialog.
            videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    pDialog.dismiss();
                    AppController.getInstance().setToast("Can't play this video");
                    return true;
                }
            });

            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mMediaPlayer1) {

                }
            });
            // Playback starts on its own as soon as the video is ready; the dialog is dismissed
            // first.
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Close the progress bar and play the video
                public void onPrepared(MediaPlayer mp) {
                    pDialog.dismiss();
                    mp.start();
                }
            });
            videoview.setFocusable(false);
            videoview.setClickable(false);
        } catch (Exception e) {

            // Covers setup failures, so the non-cancelable dialog never stays on screen.
            pDialog.dismiss();
            e.printStackTrace();


        }

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Counts program entries, not children; a single program key is enough to pass.
                if (stdMap.size() != 0) {
                    AppController.getInstance().trackEvent("Video Activity Post");
                    // The dialog stays up until postActivityData dismisses it offline, or until
                    // onDestroyView runs after the screen is popped.
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    postActivityData();
                } else {
                    AppController.getInstance().setToast("Select atleast one Child");
                }


            }

        });
        // Programs are fetched only when online; offline, a snackbar is shown and no tabs are
        // built.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);

            /**
             * call api to get details
             */

            new VolleyService(VideoTagMainFragent.this).tokenBase(
                    0, "https://school-api.example/Prod/api/Specific_Staff_Programs/" +
                           currentSchool.getSchoolid()+ "/"+currentSchool.get_id(), null,
                    "100", userdata.getToken());

        } else {
            ((MainActivity) getActivity()).showSnack();

        }
    }

    /**
     * Looks up the views and styles the tab count badge; it keeps one page on each side of the
     * current page alive.
     */
    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPagerTab = (SlidingTabLayout) view.findViewById(R.id.viewpagertab);
        viewPagerTab.setCountTextColor(Color.WHITE);
        viewPagerTab.setCountTextBgColor(Color.parseColor("#49b3ff"));
        defaultText = view.findViewById(R.id.default_text);
        eComment = view.findViewById(R.id.message_txt);
        eComment.setHint("Comment about the video here...");
        send = view.findViewById(R.id.tag_btn);
        viewPager.setOffscreenPageLimit(1);
        videoview = (VideoView) view.findViewById(R.id.VideoView);
    }

    /**
     * Tag "100" carries the program list. Names equal to "untagged" (any case) are dropped, and
     * the rest are sorted case-insensitively and turned into pages, so ["Zumba","art","Untagged"]
     * becomes the tabs art (index 0) and Zumba (index 1). Tag "24" shows a confirmation and pops
     * the screen.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("100")) {
            MyProgressDialog.dismiss();
            JSONObject object = ((JSONObject) response);
            // The reply can arrive after the fragment is detached, so the views are only touched
            // while an activity is attached.
            if (getActivity() != null) {
                try {
                    if (object.getBoolean("status")) {

                        JSONArray array = object.getJSONArray("details");

                        // An empty details array shows the hint about adding programs; a non-empty
                        // one clears the previous tab data before rebuilding it.
                        if (array.length() > 0) {
                            title.clear();
                            map.clear();
                            pagerItems.clear();
                            viewPager.setVisibility(View.VISIBLE);
                            viewPagerTab.setVisibility(View.VISIBLE);


                            for (int i = 0; i < array.length(); i++) {
                                // Each entry is parsed on its own, so a malformed entry is skipped
                                // and the remaining programs are still listed.
                                try {
                                    JSONObject model = array.getJSONObject(i);
                                    if (!model.getString("programname").equalsIgnoreCase("untagged")) {
                                        title.add(model.getString("programname"));

                                    }
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }
                            }

                            // If every program was "untagged", title stays empty and the
                            // no-programs message is shown instead of the pager.
                            if (title.size() > 0) {
                                Collections.sort(title, new Comparator<String>() {
                                    @Override
                                    public int compare(String s1, String s2) {
                                        return s1.compareToIgnoreCase(s2);
                                    }
                                });
                                for (int i = 0; i < title.size(); i++) {
                                    // The index passed to each inner fragment is its position
                                    // after sorting, which matches its tab position.
                                    pagerItems.add(new PagerItem(
                                            title.get(i), VideoTagInnerFragment.newInstance(i, title.get(i))));
                                }
                                // The child fragment manager is used because the pages are nested
                                // inside this fragment.
                                mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                                viewPager.setAdapter(mPagerAdapter);
                                viewPagerTab.setViewPager(viewPager);
                                viewPager.setVisibility(View.VISIBLE);
                                defaultText.setVisibility(View.GONE);


                            } else {
                                viewPager.setVisibility(View.GONE);
                                defaultText.setText(getContext().getResources().getString(R.string.staffNoPrg));
                                defaultText.setVisibility(View.VISIBLE);
                            }


                        } else {
                            defaultText.setText(Html.fromHtml("To add programs, select <font color='#ff4181'>programs</font> in the Profiles. "));
                            defaultText.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                        }

                    } else {

                        String error = object.getString("message");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (requestType.equals("24")) {
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Video Sent");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Video Tag");
            }

        }
    }

    /**
     * Closes the progress dialog for every error. A network error shows a snackbar, and a server
     * error shows the "message" field of its JSON body, except that status 498 triggers the
     * activity's logout call. A body that is not JSON or has no message is ignored, as are other
     * error types.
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
                String data = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int code = error.networkResponse.statusCode;
                String resultMessage = new JSONObject(data).getString("message");
                if (code == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(VideoTagMainFragent.this);
                    }
                } else {
                    if (resultMessage != null)
                        AppController.getInstance().setToast(resultMessage);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Builds a body with comments, teacherid, schoolid, activityname "Video", an empty attachments
     * array and studentdetails. For example, stdMap {"art": ["s1","s2"]} becomes
     * [{"programname":"art","students":["s1","s2"]}]. The video itself travels in the record's
     * attachment list with its local path, type and bucket folder.
     */
    private void postActivityData() {//Build JSON body for post......
        JSONObject postObject = new JSONObject();
        JSONArray attachments = new JSONArray();

        try {
            postObject.put("comments", eComment.getText().toString());
            postObject.put("teacherid", currentSchool.get_id());
            postObject.put("schoolid", currentSchool.getSchoolid());
            postObject.put("activityname", "Video");
            postObject.put("attachments", attachments);
            JSONArray Details = new JSONArray();
            for (Map.Entry<String, ArrayList<String>> entry : stdMap.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("programname", entry.getKey());
                JSONArray keys = new JSONArray();
                ArrayList<String> value = entry.getValue();
                for (String s : value) {
                    keys.put(s);
                }
                item.put("students", keys);

                Details.put(item);
            }
            postObject.put("studentdetails", Details);

            ArrayList<NewAttachModel> attachModelList = new ArrayList<>();
            NewAttachModel model = new NewAttachModel();
            model.setPath(videori.getPath());
            model.setType("video");
            // The folder path is built per school, so uploads are grouped under that school's id.
            model.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/" + "Videos");

            attachModelList.add(model);

            // The connectivity check happens after the body is built; offline, nothing is stored
            // and the user stays on the screen.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // Combines the teacher id with the current time in milliseconds, so separate sends
                // get separate ids unless they fall in the same millisecond.
                String uid = "and_" + currentSchool.get_id() + "_" + new Date().getTime();

                DatabasePostModel databasePostModel = new DatabasePostModel();
                databasePostModel.setUid(uid);
                databasePostModel.setJsonString(postObject.toString());
                ArrayList<NewAttachModel> modelList = new ArrayList<>();
                modelList.addAll(attachModelList);
                databasePostModel.setAttachments(modelList);
                databasePostModel.setActCount(1);
                // A separate clock reading, so it can differ from the timestamp in the uid by a
                // few milliseconds.
                databasePostModel.setNotiID(new Date().getTime());
                databasePostModel.setActName("Video");
                databasePostModel.setTeacherName(currentSchool.getFirstname());
                // The record is inserted first, and the same record object is then passed to the
                // background upload.
                DatabasePostDB.getInstance(getActivity()).databasePostDuo().insertOnlySingleRecord(databasePostModel);

                FileUploadManager.startUpload(databasePostModel,getContext().getApplicationContext());

                // The list holds exactly the one video here, so this notice appears on every
                // online send.
                if (attachModelList != null) {
                    if (attachModelList.size() > 0) {
                        AppController.getInstance().setToastLong("Uploading the attachments in the background. Check back in History in a couple of mins");
                    }
                }
                ((MainActivity) getActivity()).safelyPopUpTransact("Video Tag");

            } else {
                MyProgressDialog.dismiss();
                ((MainActivity) getActivity()).showSnack();

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void onResume() {
        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any progress dialog still showing from the fetch or the send when the view goes
        // away, including after the screen is popped.
        MyProgressDialog.dismiss();
    }
}
