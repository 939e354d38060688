/*
 * Shows one diary post to a staff user and lets them moderate the parent comments, replies and
 * likes on it. The post arrives as a parcel in the arguments; onViewCreated binds the views, then
 * setData fills the text, date and attachments and splits the post's responses into comment and
 * like lists. Only one of two tabs shows at a time: the likes list, or a sectioned list where each
 * comment is a header and its replies are items. Menu actions on a comment or reply send a PUT
 * request with the user's token. notifySuccess takes the post returned by the server and rebuilds
 * the whole screen from it.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.AudioDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.DisplayPdfsAdapter;
import com.lorrelix.kriyoschool.adapters.LikesAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ActivityData;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.DataLostPop;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.views.CustomFontTextView;
import com.lorrelix.kriyoschool.views.CustomPhotosView;
import com.lorrelix.kriyoschool.views.RoundRectCornerImageView;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the IResult listener for every VolleyService request it sends, so any success or
 * error comes back to notifySuccess or notifyError whatever the request was.
 */
public class DialyReportDetailsFragment extends Fragment implements IResult {

    private CustomFontTextView txFirstLineText;
    private CustomFontTextView txDetailsText;
    private CustomFontTextView txUpdateBy;
    private CustomFontTextView txUpdatedTime;
    private CustomPhotosView photosView;
    private RecyclerView rvPdfView;
    private RecyclerView attachAudioView;
    private RecyclerView rvCommentsView;
    private RecyclerView rvLikesView;
    private TextView emptyText;
    private LinearLayout llLikeCommentLay;
    private LinearLayout llLikeLay;
    private LinearLayout llCommentLay;
    private View commentSelHint;
    private View likeSelHint;
    private CustomFontTextView txLikeCount;
    private CustomFontTextView txCommentCount;
    /**
     * The post being shown. It is first read from the arguments and then replaced by each
     * successful server response, so every method reads the latest copy from here.
     */
    public ActivityData diaryActData;
    private LinearLayout videoLay;
    /**
     * Path of the video attachment, or null; setData resets it before scanning and the thumbnail
     * click only plays it when it is set.
     */
    private String videoPath;
    private RoundRectCornerImageView videoThumbImage;
    private ImageView playImage;
    private String stChildName;
    private DisplayPdfsAdapter displayPdfsAdapter;
    private LinearLayout sendCommentLayout;
    private EditText etReplyText;
    private ImageView imgSend;

    private SectionedRecyclerViewAdapter sectionAdapter;
    private LikesAdapter mLikesAdapter;
    private AudioDisplayAdapter audioDisplayAdapter;
    private DataLostPop dataLostPop;

    /**
     * Filled by setLikeCommentData and read by the section builder and the likes adapter; both
     * lists are cleared and refilled on every setData, so they always match diaryActData.
     */
    private ArrayList<ActivityData.DiaryResponse> diaryCommentsList = new ArrayList<>();
    private ArrayList<ActivityData.DiaryResponse> diaryLikesList = new ArrayList<>();
    private Userdata.Details currentUser;
    private Userdata userData;
    /**
     * Which tab is selected: true for comments, false for likes. The tab click listeners and
     * onCreate set it, and setLikeCommentData reads it to choose which tab to draw after a reload.
     */
    private boolean isCommentSelected = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments diaryActData stays null and setData would fail, so this fragment needs
        // a bundle holding "actData".
        Bundle bundle = getArguments();
        if (bundle != null) {
            diaryActData = bundle.getParcelable("actData");
            stChildName = bundle.getString("childName");
            // The post's action decides the first tab: "Like" opens the likes tab, any other
            // non-empty value opens comments, and a null or empty action keeps the default of
            // comments.
            if (diaryActData.getDiaryAction() != null && !diaryActData.getDiaryAction().isEmpty()) {
                if (diaryActData.getDiaryAction().equals("Like")) {
                    isCommentSelected = false;
                } else if (diaryActData.getDiaryAction().equals("Comment")) {
                    isCommentSelected = true;
                } else {
                    isCommentSelected = true;
                }
            }
        }
        // The current school record and user data are read once here; their ids and the token go
        // into every request body and header sent later.
        Shared shared = new Shared();
        currentUser = shared.getCurrentSchool(getActivity());
        userData = shared.getuserData(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialy_report_details_frag, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).profilePic.setClickable(false);
        ((MainActivity) getActivity()).center_title1.setText("Diary Details");


        // initView must run before setData, because setData and the tab methods write to the views
        // and adapters it looks up and creates.
        initView(view);
        setData();
        // Switching tabs only redraws from the lists already filled by setLikeCommentData; no
        // request is sent.
        llLikeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCommentSelected = false;
                setLikesData();
            }
        });
        llCommentLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCommentSelected = true;
                setFinalSections();
            }
        });
        videoThumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoPath != null)
                    goToPlayVideo(videoPath);
            }
        });
    }

    /**
     * Fills every part of the post and is called both on first show and after each server reply,
     * so each view it uses gets its visibility set on every path and nothing from the last render
     * is left showing.
     */
    private void setData() {
        txFirstLineText.setText(stChildName + " | " + diaryActData.getTitle());
        txDetailsText.setText(diaryActData.getMsg());
        try {
            // Linkify turns any web address, phone number or email in the message into a link; a
            // failure here is logged to Crashlytics and the text stays shown without links.
            Linkify.addLinks(txDetailsText, Linkify.ALL);
            txDetailsText.setLinksClickable(true);
            txDetailsText.setLinkTextColor(getActivity().getResources().getColor(R.color.link_color));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
        if (diaryActData.getTeachername() != null) {
            // Upper-cases only the first letter of the teacher name, so "teacher" becomes
            // "Teacher"; with no teacher name the label falls back to "Staff".
            String name = diaryActData.getTeachername().substring(0, 1).toUpperCase() +
                    diaryActData.getTeachername().substring(1);
            txUpdateBy.setText(name);
        } else {
            txUpdateBy.setText("Staff");
        }
        // The post time is a string of milliseconds since the epoch and is parsed to a long before
        // formatting.
        txUpdatedTime.setText(formatDate(Long.parseLong(diaryActData.getTime())));
        if (diaryActData.getAttachments() != null && diaryActData.getAttachments().size() > 0) {
            ArrayList<String> pathListImage = new ArrayList<>();
            ArrayList<String> pathListPdf = new ArrayList<>();
            ArrayList<AttachModel> pathListAudio = new ArrayList<>();
            videoPath = null;
            // Sorts each attachment by its type into images, pdfs, audio or a single video; a type
            // outside these four is skipped. When a post has more than one video, the last one in
            // the list is the one kept.
            for (int i = 0; i < diaryActData.getAttachments().size(); i++) {
                if ("image".equals(diaryActData.getAttachments().get(i).getType())) {
                    pathListImage.add(diaryActData.getAttachments().get(i).getPath());
                } else if ("pdf".equals(diaryActData.getAttachments().get(i).getType())) {
                    pathListPdf.add(diaryActData.getAttachments().get(i).getPath());
                } else if ("video".equals(diaryActData.getAttachments().get(i).getType())) {
                    videoPath = diaryActData.getAttachments().get(i).getPath();
                } else if ("audio".equals(diaryActData.getAttachments().get(i).getType())) {
                    // Audio items are wrapped in AttachModel with path and type, because
                    // AudioDisplayAdapter takes that model and not plain path strings.
                    AttachModel attachModel = new AttachModel();
                    attachModel.setPath(diaryActData.getAttachments().get(i).getPath());
                    attachModel.setType(diaryActData.getAttachments().get(i).getType());
                    pathListAudio.add(attachModel);
                }
            }
            if (pathListImage.size() > 0) {
                photosView.setVisibility(View.VISIBLE);
                photosView.setImages(pathListImage, 1);
            } else {
                photosView.setVisibility(View.GONE);
            }
            if (pathListPdf.size() > 0) {
                rvPdfView.setVisibility(View.VISIBLE);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                rvPdfView.setLayoutManager(mLayoutManager);
                displayPdfsAdapter = new DisplayPdfsAdapter(getActivity(), pathListPdf);
                rvPdfView.setAdapter(displayPdfsAdapter);
                displayPdfsAdapter.notifyDataSetChanged();
            } else {
                rvPdfView.setVisibility(View.GONE);
            }
            if (pathListAudio.size() > 0) {
                attachAudioView.setVisibility(View.VISIBLE);
                attachAudioView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                attachAudioView.setLayoutManager(mLayoutManager);
                audioDisplayAdapter = new AudioDisplayAdapter(getActivity(), pathListAudio);
                attachAudioView.setAdapter(audioDisplayAdapter);
                audioDisplayAdapter.notifyDataSetChanged();
            } else {
                attachAudioView.setVisibility(View.GONE);
            }

            if (videoPath != null) {
                videoLay.setVisibility(View.VISIBLE);
                // Loads a 120 by 120 thumbnail for the video, with the videofile drawable as a
                // placeholder, and passes the play icon view along with it.
                AppController.getInstance().setVideoThumNailSquare(videoPath, R.drawable.videofile, videoThumbImage, 120, 120, playImage);
            } else {
                videoLay.setVisibility(View.GONE);
            }
        } else {
            photosView.setVisibility(View.GONE);
            rvPdfView.setVisibility(View.GONE);
            attachAudioView.setVisibility(View.GONE);
            videoLay.setVisibility(View.GONE);
        }
        setLikeCommentData();
    }

    /**
     * Splits the post's responses into comments and likes, sets both counts and draws the selected
     * tab. A post with no action hides the whole like and comment area and the empty text, so
     * neither tab can be opened.
     */
    private void setLikeCommentData() {
        diaryCommentsList.clear();
        diaryLikesList.clear();
        if (diaryActData.getDiaryAction() != null && !diaryActData.getDiaryAction().isEmpty()) {
            llLikeCommentLay.setVisibility(View.VISIBLE);
            int commentCount = 0;
            int likeCount = 0;
            if (diaryActData.getDiaryResponse() != null && !diaryActData.getDiaryResponse().isEmpty()) {
                for (ActivityData.DiaryResponse diaryResponse : diaryActData.getDiaryResponse()) {
                    // Any response whose type is not "Comment" counts as a like. Comments with
                    // status "2", the same value the delete menu action sends, are left out of
                    // both the count and the list.
                    if (diaryResponse.getType().equals("Comment")) {
                        if (!diaryResponse.getStatus().equals("2")) {
                            commentCount++;
                            diaryCommentsList.add(diaryResponse);
                        }
                    } else {
                        likeCount++;
                        diaryLikesList.add(diaryResponse);
                    }
                }
            }
            // Example: responses Comment status "0", Comment status "2" and one Like give a
            // comment count of 1 and a like count of 1.
            txLikeCount.setText(String.valueOf(likeCount));
            txLikeCount.setVisibility(View.VISIBLE);
            txCommentCount.setText(String.valueOf(commentCount));
            txCommentCount.setVisibility(View.VISIBLE);
            llLikeLay.setVisibility(View.VISIBLE);
            llCommentLay.setVisibility(View.VISIBLE);
            if (isCommentSelected) {
                setFinalSections();
            } else {
                setLikesData();
            }
        } else {
            llLikeCommentLay.setVisibility(View.GONE);
            rvCommentsView.setVisibility(View.GONE);
            rvLikesView.setVisibility(View.GONE);
            llLikeLay.setVisibility(View.GONE);
            llCommentLay.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the likes tab: hides the comments list and the reply bar, and empties the section
     * adapter so comment rows are dropped.
     */
    private void setLikesData() {
        rvCommentsView.setVisibility(View.GONE);
        likeSelHint.setVisibility(View.VISIBLE);
        commentSelHint.setVisibility(View.GONE);
        sendCommentLayout.setVisibility(View.GONE);
        if (sectionAdapter != null) {
            sectionAdapter.removeAllSections();
        }
        // The likes adapter was built in initView around this same diaryLikesList, so setData just
        // hands it the refilled list.
        if (mLikesAdapter != null && diaryLikesList.size() > 0) {
            rvLikesView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            mLikesAdapter.setData(getActivity(), diaryLikesList);
        } else {
            rvLikesView.setVisibility(View.GONE);
            // With no likes, the empty text depends on the post action: a null, empty or "Comment"
            // action gets the not-allowed message; any other action, such as "Like", gets the "No
            // Likes yet" text.
            if (diaryActData.getDiaryAction() == null || diaryActData.getDiaryAction().isEmpty() || diaryActData.getDiaryAction().equals("Comment")) {
                emptyText.setText("You didn't allow Parents to Like this post");
            } else {
                emptyText.setText("No Likes yet!");
            }
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the comments tab again from scratch: each comment becomes one section with its
     * replies as items, so every call clears the old sections first.
     */
    private void setFinalSections() {
        commentSelHint.setVisibility(View.VISIBLE);
        likeSelHint.setVisibility(View.GONE);
        rvLikesView.removeAllViews();
        rvLikesView.setVisibility(View.GONE);
        if (sectionAdapter != null) {
            sectionAdapter.removeAllSections();
            if (diaryCommentsList.size() > 0) {
                emptyText.setVisibility(View.GONE);
                // Sorts comments oldest first by comparing their time strings as text; see
                // CustomComparator.
                Collections.sort(diaryCommentsList, new CustomComparator());
                for (int i = 0; i < diaryCommentsList.size(); i++) {
                    // Replies with status "2" are removed from the list that getReplies returns,
                    // so the section later reads the trimmed list. The loop walks a copy, because
                    // removing from the list it walks would skip the entry that follows each
                    // removal.
                    if (diaryCommentsList.get(i).getReplies().size() > 0) {
                        ArrayList<ActivityData.Replies> alltemps = new ArrayList<>();
                        alltemps.addAll(diaryCommentsList.get(i).getReplies());
                        for (int j = 0; j < alltemps.size(); j++) {
                            if (alltemps.get(j).getStatus().equals("2")) {
                                diaryCommentsList.get(i).getReplies().remove(alltemps.get(j));
                            }
                        }
                        // Each comment's remaining replies are sorted oldest first by their own
                        // time strings.
                        Collections.sort(diaryCommentsList.get(i).getReplies(), new CustomComparator2());
                    }
                    sectionAdapter.addSection(new ExpandableSection(diaryCommentsList.get(i)));
                }
                rvCommentsView.setVisibility(View.VISIBLE);
            } else {
                rvCommentsView.setVisibility(View.GONE);
                // With no comments, the empty text depends on the post action: a null, empty or
                // "Like" action gets the not-allowed message, and any other action gets "No
                // comments yet".
                if (diaryActData.getDiaryAction() == null || diaryActData.getDiaryAction().isEmpty() || diaryActData.getDiaryAction().equals("Like")) {
                    emptyText.setText("You didn't allow Parents to comment on this post");
                } else {
                    emptyText.setText("No comments yet!");
                }
                emptyText.setVisibility(View.VISIBLE);
            }
            // One full refresh after all sections are added, since the section count and sizes may
            // all have changed.
            sectionAdapter.notifyDataSetChanged();
        } else {
            rvCommentsView.setVisibility(View.GONE);
            if (diaryActData.getDiaryAction() == null || diaryActData.getDiaryAction().isEmpty() || diaryActData.getDiaryAction().equals("Like")) {
                emptyText.setText("You didn't allow Parents to comment on this post");
            } else {
                emptyText.setText("No comments yet!");
            }
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view and creates the two list adapters once for the fragment's view; later
     * renders reuse these adapters and only change their data.
     */
    private void initView(View view) {
        txFirstLineText = view.findViewById(R.id.first_line_text);
        txDetailsText = view.findViewById(R.id.details_text);
        txUpdateBy = view.findViewById(R.id.updated_by);
        txUpdatedTime = view.findViewById(R.id.updated_time);
        photosView = view.findViewById(R.id.photos_view);
        attachAudioView = view.findViewById(R.id.attach_list_audio);
        llLikeCommentLay = view.findViewById(R.id.like_comment_lay);
        llLikeLay = view.findViewById(R.id.like_layout);
        llCommentLay = view.findViewById(R.id.comment_lay);
        txLikeCount = view.findViewById(R.id.like_count);
        txCommentCount = view.findViewById(R.id.comment_count);
        rvPdfView = view.findViewById(R.id.pdf_view);
        rvCommentsView = view.findViewById(R.id.comments_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvCommentsView.setLayoutManager(mLayoutManager);
        sectionAdapter = new SectionedRecyclerViewAdapter();
        rvCommentsView.setAdapter(sectionAdapter);
        rvLikesView = view.findViewById(R.id.likes_view);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity());
        mLayoutManager2.setOrientation(RecyclerView.VERTICAL);
        rvLikesView.setLayoutManager(mLayoutManager2);
        // The likes adapter holds the same diaryLikesList object that setLikeCommentData clears
        // and refills.
        mLikesAdapter = new LikesAdapter(getActivity(), diaryLikesList);
        rvLikesView.setAdapter(mLikesAdapter);
        emptyText = view.findViewById(R.id.default_text);
        commentSelHint = view.findViewById(R.id.comment_sel_hint);
        likeSelHint = view.findViewById(R.id.like_sel_hint);
        sendCommentLayout = view.findViewById(R.id.reply_lay);
        etReplyText = view.findViewById(R.id.comment);
        imgSend = view.findViewById(R.id.img_send);
        videoLay = view.findViewById(R.id.video_thumbnail_lay);
        videoThumbImage = view.findViewById(R.id.video_image);
        playImage = view.findViewById(R.id.video_symbol);
    }

    /**
     * Handles success for both request kinds, the status update and the comment add or edit, in
     * the same way: the response's "details" object is parsed as the full post and the screen is
     * rebuilt from it.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        JSONObject result = (JSONObject) response;
        try {
            // Only a true "status" flag replaces the post; a false flag leaves the screen as it
            // was. The progress dialog is dismissed either way, even after a JSON error.
            if (Boolean.valueOf(result.getBoolean("status"))) {
                JSONObject objectDetails = result.getJSONObject("details");
                Gson gson = new Gson();
                Type type = new TypeToken<ActivityData>() {
                }.getType();
                // Gson maps the details object onto ActivityData; the old post is dropped and
                // setData redraws everything, including which replies are hidden or removed.
                diaryActData = gson.fromJson(objectDetails.toString(), type);
                setData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyProgressDialog.dismiss();
    }

    /**
     * Dismisses the progress dialog first, so it closes on every error. A NetworkError shows the
     * activity's snackbar; a ServerError's body is read as UTF-8 JSON for its message.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject jsonObj = new JSONObject(responseBody);
                String message = jsonObj.getString("message");
                // A 498 status hands over to the activity's logout call; any other server error
                // shows its "message" text as a toast. If the body is not JSON or has no message,
                // nothing is shown.
                if (statusCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else if (message != null)
                    AppController.getInstance().setToast(message);
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * One comment as a section: the comment is the header row and its replies are the item rows.
     * It reads the DiaryResponse object it was given, so the reply removal and sorting done in
     * setFinalSections show up here.
     */
    private class ExpandableSection extends Section {
        /**
         * Never changed in the code, so every section always shows all of its replies.
         */
        boolean expanded = true;
        private ActivityData.DiaryResponse diaryResponse;

        public ExpandableSection(ActivityData.DiaryResponse diaryResponse) {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.reply_item_lay)
                    .headerResourceId(R.layout.comment_item_lay)
                    .build());
            this.diaryResponse = diaryResponse;
        }

        @Override
        public int getContentItemsTotal() {
            return expanded ? diaryResponse.getReplies().size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            ActivityData.Replies replies = diaryResponse.getReplies().get(position);
            // A reply's own color code sets the name color, for example "#1E88E5"; with no code
            // the name falls back to grey #555555.
            String code = replies.getColorcode();
            if (code != null) {
                itemHolder.txPersonName.setTextColor(Color.parseColor(code));
            } else {
                itemHolder.txPersonName.setTextColor(Color.parseColor("#555555"));
            }
            // Staff replies show only the name; others show child, relation and name with
            // fallbacks, so a reply with none of these reads "Child's Parent ".
            if (replies.getRole().equals("Staff")) {
                itemHolder.txPersonName.setText(replies.getName());
            } else {
                String childName = "Child";
                if (replies.getChildName() != null) {
                    childName = replies.getChildName();
                }
                String relation = "Parent";
                if (replies.getRelation() != null) {
                    relation = replies.getRelation();
                }
                String personName = "";
                if (replies.getName() != null) {
                    personName = replies.getName();
                }
                itemHolder.txPersonName.setText(childName + "'s " + relation + " " + personName);
            }

            // A leading "@name" is highlighted as the addressed person
            String msg = replies.getComment().trim();
            // Example: "@parent thanks" becomes "@parent " in the highlight color and "thanks" in
            // grey. A lone "@parent" with no space is highlighted whole. Each part is HTML-encoded
            // before being wrapped in font tags, so any markup typed in the comment shows as plain
            // text.
            if (msg.charAt(0) == '@') {
                if (msg.contains(" ")) {
                    String persons = msg.substring(0, msg.indexOf(' '));
                    String message = msg.substring(msg.indexOf(' ') + 1);
                    itemHolder.txMsg.setText(Html.fromHtml("<font color=#48CFAE>" + TextUtils.htmlEncode(persons) + " " + "</font>" + "<font color=#555555>" + TextUtils.htmlEncode(message) + "</font>"));
                } else {
                    itemHolder.txMsg.setText(Html.fromHtml("<font color=#48CFAE>" + TextUtils.htmlEncode(msg) + "</font>"));
                }
            } else {
                itemHolder.txMsg.setText(Html.fromHtml("<font color=#555555>" + TextUtils.htmlEncode(msg) + "</font>"));
            }
            // Reply times are millisecond strings like the comment times and go through the same
            // formatter.
            itemHolder.txTime.setText(formatDate(Long.parseLong(replies.getReplyUpdatedOn())));
            // Replies can only be moderated while their parent comment has status "0": the menu
            // dots show only then. The hide marker shows for a reply whose own status is not "0",
            // and for every reply under a comment that is not "0".
            if (diaryResponse.getStatus().equals("0")) {
                itemHolder.imgMenu.setVisibility(View.VISIBLE);
                if (replies.getStatus().equals("0")) {
                    itemHolder.hideHint.setVisibility(View.GONE);
                } else {
                    itemHolder.hideHint.setVisibility(View.VISIBLE);
                }
            } else {
                itemHolder.imgMenu.setVisibility(View.GONE);
                itemHolder.hideHint.setVisibility(View.VISIBLE);
            }
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on a reply opens the menu only when the parent comment has status "0",
                    // which matches when the dots are shown.
                    if (diaryResponse.getStatus().equals("0"))
                        setOptionsPopUp(diaryResponse, position, itemHolder.imgMenu);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            String childName = "Child";
            if (diaryResponse.getChildName() != null) {
                childName = diaryResponse.getChildName();
            }
            String relation = "Parent";
            if (diaryResponse.getParentRelation() != null) {
                relation = diaryResponse.getParentRelation();
            }
            String parentName = "";
            if (diaryResponse.getParentName() != null) {
                parentName = diaryResponse.getParentName();
            }
            String code = diaryResponse.getColorcode();
            if (code != null) {
                headerHolder.txPersonName.setTextColor(Color.parseColor(code));
            } else {
                headerHolder.txPersonName.setTextColor(Color.parseColor("#555555"));
            }
            headerHolder.txPersonName.setText(childName + "'s " + relation + " " + parentName);
            String msg = diaryResponse.getComment();
            headerHolder.txMsg.setText(msg);
            headerHolder.txTime.setText(formatDate(Long.parseLong(diaryResponse.getCommentUpdatedOn())));
            if (diaryResponse.getStatus().equals("0")) {
                headerHolder.hideHint.setVisibility(View.GONE);
            } else {
                headerHolder.hideHint.setVisibility(View.VISIBLE);
            }
            headerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on a header always opens the menu, with position -1 marking that it is
                    // the comment and not a reply.
                    setOptionsPopUp(diaryResponse, -1, headerHolder.imgMenu);
                }
            });
        }

        /**
         * Caches the reply row's views once per holder so binding does not look them up again.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView txPersonName;
            private TextView txMsg;
            private TextView txTime;
            private ImageView imgMenu;
            private LinearLayout hideHint;

            ItemViewHolder(View itemView) {
                super(itemView);
                txPersonName = itemView.findViewById(R.id.person_name);
                txMsg = itemView.findViewById(R.id.msg);
                txTime = itemView.findViewById(R.id.time);
                imgMenu = itemView.findViewById(R.id.dots_menu);
                hideHint = itemView.findViewById(R.id.hide_lay);
            }
        }

        /**
         * Same view ids as the reply row, but for the comment header layout.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView txPersonName;
            private TextView txMsg;
            private TextView txTime;
            private ImageView imgMenu;
            private LinearLayout hideHint;

            HeaderViewHolder(View itemView) {
                super(itemView);
                txPersonName = itemView.findViewById(R.id.person_name);
                txMsg = itemView.findViewById(R.id.msg);
                txTime = itemView.findViewById(R.id.time);
                imgMenu = itemView.findViewById(R.id.dots_menu);
                hideHint = itemView.findViewById(R.id.hide_lay);
            }
        }
    }

    /**
     * Formats epoch milliseconds in the device's default time zone with US month and AM/PM words;
     * in a UTC zone, 0 gives "12:00 AM, 01 Jan 1970". A new formatter is made for each call.
     */
    private String formatDate(long timeStamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa, dd MMM yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        return formatter.format(cal.getTime());
    }

    /**
     * Opens the action menu for a comment (position -1) or for a reply (its index). The items left
     * visible depend on status and owner, so the click handler below can only get actions that
     * make sense for that row.
     */
    private void setOptionsPopUp(ActivityData.DiaryResponse diaryResponse, int position, ImageView imgDotsMenu) {
        final PopupMenu popup = new PopupMenu(getActivity(), imgDotsMenu);
        popup.getMenuInflater().inflate(R.menu.comment_menu, popup.getMenu());
        // For a comment, only one of hide and unhide is offered, depending on whether the status
        // is "0"; edit is always hidden, so editing only ever reaches setCommentText with a real
        // reply index.
        if (position == -1) {
            if (diaryResponse.getStatus().equals("0")) {
                popup.getMenu().findItem(R.id.action_unhide).setVisible(false);
            } else {
                popup.getMenu().findItem(R.id.action_hide).setVisible(false);
            }
            popup.getMenu().findItem(R.id.action_edit).setVisible(false);
        } else {
            ActivityData.Replies replies = diaryResponse.getReplies().get(position);
            // A visible reply can be hidden, replied to or deleted, and edited only when its id
            // equals the current user's id. A reply whose status is not "0" offers only unhide and
            // delete.
            if (replies.getStatus().equals("0")) {
                popup.getMenu().findItem(R.id.action_unhide).setVisible(false);
                if (!currentUser.get_id().equals(replies.getId())) {
                    popup.getMenu().findItem(R.id.action_edit).setVisible(false);
                }
            } else {
                popup.getMenu().findItem(R.id.action_hide).setVisible(false);
                popup.getMenu().findItem(R.id.action_edit).setVisible(false);
                popup.getMenu().findItem(R.id.action_reply).setVisible(false);
            }
        }
        // Force the popup to show the menu item icons
        try {
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod(
                    "setForceShowIcon", new Class[]{boolean.class});
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            // Icons are optional; the popup below is shown without them and keeps its click
            // listener.
            FirebaseCrashlytics.getInstance().log(String.valueOf(e.getMessage()));
        }
        // The popup is only shown while the activity is not finishing. The click listener is set
        // right after show, before the user can tap an item.
        if (!getActivity().isFinishing())
            popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popup.dismiss();
                // Maps menu items to status codes: hide asks to confirm with 1, delete asks to
                // confirm with 2, and unhide sends 0 straight away. Edit and reply open the text
                // bar with action 1 and 2.
                switch (item.getItemId()) {
                    case R.id.action_hide:
                        setAlertPopUp(diaryResponse, position, 1);
                        break;
                    case R.id.action_delete:
                        setAlertPopUp(diaryResponse, position, 2);
                        break;
                    case R.id.action_edit:
                        setCommentText(diaryResponse, position, 1);
                        break;
                    case R.id.action_reply:
                        setCommentText(diaryResponse, position, 2);
                        break;
                    case R.id.action_unhide:
                        updateRorCStatus(diaryResponse, position, 0);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Sends a new status for a comment, or for one reply when position is not -1; a comment is
     * sent with an empty replyId. The post id and school id go along so the server can return the
     * updated post.
     */
    private void updateRorCStatus(ActivityData.DiaryResponse diaryResponse, int position, int status) {
        JSONObject object = new JSONObject();
        try {
            object.put("commentId", diaryResponse.get_id());
            object.put("schoolid", currentUser.getSchoolid());
            object.put("ObjectId", diaryActData.get_id());
            if (position == -1) {
                object.put("replyId", "");
            } else {
                ActivityData.Replies replies = diaryResponse.getReplies().get(position);
                object.put("replyId", replies.get_id());
            }
            object.put("status", status);
            // The connection is checked before the progress dialog opens, so with no network no
            // dialog is left open. The request tag "delete" is used for every status, including
            // hide and unhide.
            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.PUT, "https://api.diary.example/Prod/api/Update_ReactionStatus", object, "delete", userData.getToken());
            } else {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showSnack();
                else
                    AppController.getInstance().setToast("Check your Internet Connection");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to confirm before a hide (status 1) or delete (status 2); only OK sends the
     * update. The delete text says whether the comment with all its replies or a single reply
     * goes.
     */
    private void setAlertPopUp(ActivityData.DiaryResponse diaryResponse, int position, int status) {
        String message = "This message will be hidden to parents";
        if (status == 2) {
            if (position == -1) {
                message = "You are about to delete the comment and replies to it";
            } else {
                message = "You are about to delete the reply";
            }
        }
        if (getActivity() != null) {
            dataLostPop = new DataLostPop(getActivity(), new DataLostPop.OnClick() {
                @Override
                public void onClickOk() {
                    dataLostPop.dismissDilog();
                    updateRorCStatus(diaryResponse, position, status);
                }
            }, false);
            if (getActivity() != null && !getActivity().isFinishing()) {
                dataLostPop.show();
            }
            // Header and message are set right after the show call.
            dataLostPop.setHeadeandMsg("Alert", message, 1);
        }
    }

    /**
     * Opens the reply bar for editing (action 1) or replying (action 2) and wires the send button
     * to this row. Each call sets a new send listener, so the last row opened is the one the send
     * goes to.
     */
    private void setCommentText(ActivityData.DiaryResponse diaryResponse, int position, int action) {
        etReplyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the send icon disabled and almost invisible (alpha 4 of 255) while the
                // field is empty, and fully opaque and clickable once it has text.
                if (editable.length() > 0) {
                    imgSend.setClickable(true);

                    imgSend.setImageAlpha(255);
                } else if (editable.length() == 0) {
                    imgSend.setClickable(false);
                    imgSend.setImageAlpha(4);
                }
            }
        });
        etReplyText.setText("");
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar is hidden on every send tap; a comment that is blank after trimming is
                // not sent.
                String editComment = etReplyText.getText().toString().trim();
                sendCommentLayout.setVisibility(View.GONE);
                if (editComment.length() > 0)
                    calApi(editComment, diaryResponse, position, action);
            }
        });
        // A reply starts with "@" and the name of the person answered, for example "@parent ",
        // which the row binder later highlights. An edit starts with the reply's current text;
        // position is always a reply here because edit is hidden for comments.
        if (action == 2) {
            if (position != -1) {
                ActivityData.Replies replies = diaryResponse.getReplies().get(position);
                etReplyText.setText("@" + replies.getName() + " ");
            } else {
                etReplyText.setText("@" + diaryResponse.getParentName() + " ");
            }
        } else {
            ActivityData.Replies replies = diaryResponse.getReplies().get(position);
            etReplyText.setText(replies.getComment());
        }
        etReplyText.setFocusable(true);
        etReplyText.setCursorVisible(true);
        etReplyText.requestFocus();
        // Forces the soft keyboard open so the user can type straight into the focused field.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        sendCommentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends an add or edit to the same endpoint. Action 1 edits an existing reply by its replyId
     * and keeps that reply's color code and replyingTo value. Any other action adds a new reply
     * with an empty replyId and the current user's color code.
     */
    private void calApi(String comment, ActivityData.DiaryResponse diaryResponse, int position, int action) {
        if (action == 1) {
            try {
                JSONObject object = new JSONObject();
                // An edit is only built for a reply; with position -1 nothing is sent and no
                // dialog opens.
                if (position != -1) {
                    ActivityData.Replies replies = diaryResponse.getReplies().get(position);
                    object.put("schoolid", currentUser.getSchoolid());
                    object.put("ObjectId", diaryActData.get_id());
                    object.put("commentId", diaryResponse.get_id());
                    object.put("replyId", replies.get_id());
                    object.put("comment", comment);
                    object.put("role", "Staff");
                    object.put("name", currentUser.getFirstname());
                    object.put("id", currentUser.get_id());
                    object.put("replyingTo", replies.getReplyingTo());
                    object.put("colorcode", replies.getColorcode());
                    object.put("childName", "");
                    object.put("relation", "");
                    if (AppController.getInstance().haveNetworkConnection()) {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        VolleyService mVolleyService = new VolleyService(this);
                        mVolleyService.tokenBase(Request.Method.PUT, "https://api.diary.example/Prod/api/Add_Edit_CommentReply", object, "AorE", userData.getToken());
                    } else {
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).showSnack();
                        else
                            AppController.getInstance().setToast("Check your Internet Connection");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("schoolid", currentUser.getSchoolid());
                object.put("ObjectId", diaryActData.get_id());
                object.put("commentId", diaryResponse.get_id());
                object.put("replyId", "");
                object.put("comment", comment);
                object.put("role", "Staff");
                object.put("name", currentUser.getFirstname());
                object.put("id", currentUser.get_id());
                object.put("colorcode", currentUser.getColorcode());
                object.put("childName", "");
                object.put("relation", "");
                // A new reply to a reply records that reply's id in replyingTo; a reply made
                // straight to the comment sends an empty replyingTo.
                if (position != -1) {
                    ActivityData.Replies replies = diaryResponse.getReplies().get(position);
                    object.put("replyingTo", replies.get_id());
                } else {
                    object.put("replyingTo", "");
                }
                if (AppController.getInstance().haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mVolleyService = new VolleyService(this);
                    mVolleyService.tokenBase(Request.Method.PUT, "https://api.diary.example/Prod/api/Add_Edit_CommentReply", object, "AorE", userData.getToken());
                } else {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).showSnack();
                    else
                        AppController.getInstance().setToast("Check your Internet Connection");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders comments by their time strings compared as text. For millisecond strings of the same
     * length this is oldest first, for example "1600000000000" before "1600000000500".
     */
    private class CustomComparator implements Comparator<ActivityData.DiaryResponse> {

        @Override
        public int compare(ActivityData.DiaryResponse o1, ActivityData.DiaryResponse o2) {
            return o1.getCommentUpdatedOn().compareToIgnoreCase(o2.getCommentUpdatedOn());
        }
    }

    /**
     * Same text comparison, applied to reply times.
     */
    private class CustomComparator2 implements Comparator<ActivityData.Replies> {
        @Override
        public int compare(ActivityData.Replies o1, ActivityData.Replies o2) {
            return o1.getReplyUpdatedOn().compareToIgnoreCase(o2.getReplyUpdatedOn());
        }
    }

    /**
     * Opens the video in VideoPlayFragment, passing the path under the "video" key, through the
     * activity's replaceFragment.
     */
    private void goToPlayVideo(String url) {
        VideoPlayFragment fragInfo = new VideoPlayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("video", url);
        fragInfo.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(fragInfo);
    }
}
