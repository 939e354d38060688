/*
 * Shows the comments and replies on one diary post as a sectioned list, where each comment is a
 * header row and its replies are the rows under it, and lets staff reply to, edit, hide, unhide or
 * delete them. The initial comment list comes from the fragment arguments; setFinalSections sorts
 * it, drops deleted replies and rebuilds one ExpandableSection per comment. Tapping a row opens an
 * options popup whose choice leads either to setCommentText plus calApi (reply or edit) or,
 * through a confirmation dialog, to updateRorCStatus (hide, unhide, delete). Both request paths
 * report back through the IResult callbacks, and on success the whole list is reloaded from the
 * server response and rebuilt.
 */
package com.lorrelix.kriyoschool.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ActivitiesModel;
import com.lorrelix.kriyoschool.models.ActivityData;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.DataLostPop;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own IResult, so every VolleyService request it starts calls back into notifySuccess
 * or notifyError here.
 */
public class DisplayCommentsInfoFragment extends Fragment implements IResult {
    /**
     * userData supplies the auth token for every request; currentUser supplies the school id, the
     * staff id, first name and colour code sent with replies.
     */
    private Userdata userData;
    private Userdata.Details currentUser;
    private RecyclerView rvCommentsInfoView;
    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Working list of top-level comments; it is filled from the arguments in onCreate, replaced
     * after each successful request, and sorted and pruned in place by setFinalSections.
     */
    private ArrayList<ActivityData.DiaryResponse> diaryCommentsList = new ArrayList<>();
    /**
     * diaryObjID identifies the post and is sent as "ObjectId" in every request; diaryAction only
     * chooses which empty-list message is shown.
     */
    private String diaryObjID, diaryAction;
    private LinearLayout emptyContentLay,sendCommentLayout;
    private TextView emptyText2;
    private EditText etReplyText;
    private ImageView imgSend;
    private TextInputLayout txInputLayCR;


    /**
     * Runs before the view exists, so the data it loads here is ready by the time intitView first
     * calls setFinalSections.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared mShared = new Shared();
        currentUser = mShared.getCurrentSchool(getActivity());
        userData = mShared.getuserData(getActivity());
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            diaryObjID = bundle.getString("objID");
            diaryAction = bundle.getString("diaryAction");
            // Clearing before addAll keeps a second onCreate on the same instance from doubling
            // the comments.
            diaryCommentsList.clear();
            diaryCommentsList.addAll(bundle.getParcelableArrayList("commentsList"));
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diplay_comments_info_lay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets the reload marker each time the view is rebuilt; only notifySuccess sets it back
        // to true.
        isRefresh = false;
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("People who reacted");
        intitView(view);
    }

    /**
     * Binds the views and attaches an empty sectioned adapter; setFinalSections must run last
     * because it needs both the adapter and the empty-state views bound.
     */
    private void intitView(View view) {
        rvCommentsInfoView = (RecyclerView) view.findViewById(R.id.re_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvCommentsInfoView.setLayoutManager(layoutManager);
        sectionAdapter = new SectionedRecyclerViewAdapter();
        rvCommentsInfoView.setAdapter(sectionAdapter);
        emptyContentLay = (LinearLayout) view.findViewById(R.id.empty_content_lay);
        emptyText2 = (TextView) view.findViewById(R.id.text_2);
        sendCommentLayout = (LinearLayout) view.findViewById(R.id.reply_lay);
        etReplyText = (EditText) view.findViewById(R.id.comment);
        imgSend = (ImageView) view.findViewById(R.id.img_send);
        txInputLayCR = (TextInputLayout) view.findViewById(R.id.tx_input_lay_cr);
        setFinalSections();
    }

    /**
     * Rebuilds the whole list from diaryCommentsList: sections are removed and added again, so the
     * method can be called repeatedly after each reload. The outer else branch covers a call made
     * before intitView has created the adapter.
     */
    private void setFinalSections() {
        if (sectionAdapter != null) {
            sectionAdapter.removeAllSections();
            // With no comments, the RecyclerView is hidden and the empty-state layout is shown
            // instead.
            if (diaryCommentsList.size() > 0) {
                emptyContentLay.setVisibility(View.GONE);
                // Comments are ordered by CustomComparator, largest updated-on string first.
                Collections.sort(diaryCommentsList, new DisplayCommentsInfoFragment.CustomComparator());
                for (int i = 0; i < diaryCommentsList.size(); i++) {
                    if (diaryCommentsList.get(i).getReplies().size() > 0) {
                        ArrayList<ActivityData.Replies> replies = new ArrayList<>();
                        // Iterating over this copy while removing from the comment's own reply
                        // list keeps the loop indices stable; removing during a loop over the live
                        // list would skip the element after each removal.
                        replies.addAll(diaryCommentsList.get(i).getReplies());
                        // drop deleted replies (status "2")
                        for (int j = 0; j < replies.size(); j++) {
                            // Removal changes the DiaryResponse itself, not just the copy, so the
                            // deleted replies are gone for every later rebuild and for the popup's
                            // position lookups.
                            if (replies.get(j).getStatus().equals("2")) {
                                diaryCommentsList.get(i).getReplies().remove(replies.get(j));
                            }
                        }
                        // Replies are sorted after pruning, so the adapter position of a reply row
                        // equals its index in getReplies(); setCustomPopup, updateRorCStatus and
                        // calApi all rely on that index.
                        Collections.sort(diaryCommentsList.get(i).getReplies(), new DisplayCommentsInfoFragment.CustomComparator2());
                    }
                    // Each comment becomes one section, with the comment as its header and its
                    // remaining replies as its items.
                    sectionAdapter.addSection(new ExpandableSection(diaryCommentsList.get(i)));
                }
                rvCommentsInfoView.setVisibility(View.VISIBLE);
            } else {
                rvCommentsInfoView.setVisibility(View.GONE);
                // A non-empty action other than "Like" means comments are possible but none exist;
                // a null, empty or "Like" action shows the message that commenting is not allowed.
                // For example "Comment" gives "No comments yet!".
                if (diaryAction != null && !diaryAction.isEmpty() && !diaryAction.equals("Like")) {
                    emptyText2.setText("No comments yet!");
                } else {
                    emptyText2.setText("You didn't allow Parents to comment on this post");
                }
                emptyContentLay.setVisibility(View.VISIBLE);
            }
            // One full refresh after all sections are added, rather than one per section.
            sectionAdapter.notifyDataSetChanged();
        } else {
            rvCommentsInfoView.setVisibility(View.GONE);
            if (diaryAction != null && !diaryAction.isEmpty() && !diaryAction.equals("Like")) {
                emptyText2.setText("No comments yet!");
            } else {
                emptyText2.setText("You didn't allow Parents to comment on this post");
            }
            emptyContentLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set to true only after a successful reload in notifySuccess and set back to false in
     * onViewCreated.
     */
    public boolean isRefresh = false;

    /**
     * Handles success for both request kinds the same way: requestType is not checked, so a status
     * update and an add or edit both end in a full reload from the returned "details" object.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        JSONObject jsonObject = null;
        jsonObject = (JSONObject) response;
        try {
            // A response whose "status" is false leaves the list unchanged, but the progress
            // dialog is still dismissed below.
            Boolean status = jsonObject.getBoolean("status");
            if (status) {
                JSONObject json_Details = jsonObject.getJSONObject("details");
                Gson gson = new Gson();
                Type type2 = new TypeToken<ActivityData>() {
                }.getType();
                ActivityData activityDataList = gson.fromJson(json_Details.toString(), type2);
                // The old list is dropped entirely; the server response is treated as the full
                // current set of comments for the post.
                diaryCommentsList.clear();
                for (ActivityData.DiaryResponse diaryResponse : activityDataList.getDiaryResponse()) {
                    // Only entries of type "Comment" that are not deleted (status "2") are kept,
                    // so other reaction types returned with them, such as likes, never appear
                    // here.
                    if (diaryResponse.getType().equals("Comment") && !diaryResponse.getStatus().equals("2")) {
                        diaryCommentsList.add(diaryResponse);
                    }
                }
                // Rebuilding here also reapplies the sort and the removal of deleted replies to
                // the fresh data.
                setFinalSections();
                isRefresh = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed outside the try so the dialog shown before the request closes even when the JSON
        // cannot be parsed.
        MyProgressDialog.dismiss();
    }

    /**
     * The dialog is dismissed first so it never stays open whichever error branch runs.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // A connectivity failure shows the activity's snackbar, but only while the fragment is
        // still attached.
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            String errorResponse = null;
            try {
                errorResponse = new String(error.networkResponse.data, "utf-8");
                int resStatusCode = error.networkResponse.statusCode;
                JSONObject jsonObjectErr = new JSONObject(errorResponse);
                String message = jsonObjectErr.getString("message");
                if (resStatusCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    if (message != null)
                        AppController.getInstance().setToast(message);
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    private DataLostPop dataLostPop;

    /**
     * Builds the confirmation for hide and delete. position -1 means the action targets the
     * comment itself, and any other value is the index of a reply. status 2 is delete, and any
     * other value is treated as hide.
     */
    private void setAlertPopUp(ActivityData.DiaryResponse diaryResponse, int position, int status) {
        String msg = "";
        // Deleting a comment warns that its replies go with it; deleting a reply warns only about
        // that reply.
        if (status == 2) {
            if (position == -1) {
                msg = "You are about to delete the comment and replies to it";
            } else {
                msg = "You are about to delete the reply";
            }
        } else {
            msg = "This message will be hidden to parents";
        }
        if (getActivity() != null) {
            // The update request is sent only from the dialog's OK button, and the dialog is
            // dismissed before the request starts.
            dataLostPop = new DataLostPop(getActivity(), new DataLostPop.OnClick() {
                @Override
                public void onClickOk() {
                    dataLostPop.dismissDilog();
                    updateRorCStatus(diaryResponse, position, status);
                }
            }, false);
            // Showing a dialog on a finishing activity can fail, so show is skipped then; the
            // header and message are set right after either way.
            if (getActivity() != null && !getActivity().isFinishing())
                dataLostPop.show();
            dataLostPop.setHeadeandMsg("Alert", msg, 1);
        }
    }

    /**
     * Formats epoch milliseconds as 12-hour time with an AM/PM marker, followed by day,
     * abbreviated month and year, in the device's default locale and time zone.
     */
    private String formatDate(long date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa, dd MMM yyyy");
        Calendar calendarPattern = Calendar.getInstance();
        calendarPattern.setTimeInMillis(date);
        return dateFormat.format(calendarPattern.getTime());
    }

    private CustomPopupWindow customPopupWindow;

    /**
     * Chooses the menu entries from the status of the tapped comment or reply ("0" means visible),
     * shows them in a popup anchored at the row's menu icon, and dispatches on the tapped entry's
     * name.
     */
    private void setCustomPopup(ActivityData.DiaryResponse diaryResponse, int position, View view) {
        ArrayList<ActivitiesModel> activitiesModels = new ArrayList<>();
        // Comments always get Reply and Delete, and Hide or Unhide depending on status; no Edit
        // entry is offered for a comment, so calApi's edit path only ever sees reply positions.
        if (position == -1) {
            if (diaryResponse.getStatus().equals("0")) {
                activitiesModels.add(new ActivitiesModel("Reply", R.drawable.ic_comment_menu));
                activitiesModels.add(new ActivitiesModel("Hide", R.drawable.ic_hidden));
                activitiesModels.add(new ActivitiesModel("Delete", R.drawable.delete_pic));

            } else {
                activitiesModels.add(new ActivitiesModel("Reply", R.drawable.ic_comment_menu));
                activitiesModels.add(new ActivitiesModel("Unhide", R.drawable.ic_eye_));
                activitiesModels.add(new ActivitiesModel("Delete", R.drawable.delete_pic));
            }
        } else {
            // position is the reply's index in the already pruned and sorted reply list, matching
            // the adapter row it came from.
            ActivityData.Replies replies = diaryResponse.getReplies().get(position);
            if (replies.getStatus().equals("0")) {
                activitiesModels.add(new ActivitiesModel("Reply", R.drawable.ic_comment_menu));
                activitiesModels.add(new ActivitiesModel("Hide", R.drawable.ic_hidden));
                activitiesModels.add(new ActivitiesModel("Delete", R.drawable.delete_pic));
                // Edit appears only on visible replies whose author id matches the signed-in staff
                // user's id.
                if (currentUser.get_id().equals(replies.getId())) {
                    activitiesModels.add(new ActivitiesModel("Edit", R.drawable.ic_edit_menu));
                }
            } else {
                activitiesModels.add(new ActivitiesModel("Unhide", R.drawable.ic_eye_));
                activitiesModels.add(new ActivitiesModel("Delete", R.drawable.delete_pic));
            }
        }

        // A new popup is built on each tap and stored in the field so the click listener below can
        // dismiss it.
        customPopupWindow = new CustomPopupWindow(getActivity());
        customPopupWindow.initLayout(R.layout.select_items_popup_lay);
        RecyclerView recyclerView = (RecyclerView) customPopupWindow.getLayout().findViewById(R.id.select_items_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        SelectItemsDialogAdapter categoryAdapter = new SelectItemsDialogAdapter(getActivity(), activitiesModels, "commentOptions");
        recyclerView.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();
        // The tapped index is looked up in the same activitiesModels list the adapter shows, so
        // the entry order is irrelevant but the names must match the switch labels exactly.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View viewV, int childPosition) {
                customPopupWindow.dismiss();
                // Reply is type 2 and Edit is type 1 for setCommentText. Hide and Delete go
                // through the confirmation dialog with status 1 and 2.
                switch (activitiesModels.get(childPosition).getName()) {
                    case "Reply":
                        setCommentText(diaryResponse, position, 2);
                        break;
                    case "Edit":
                        setCommentText(diaryResponse, position, 1);
                        break;
                    case "Hide":
                        setAlertPopUp(diaryResponse, position, 1);
                        break;
                    case "Unhide":
                        // Unhiding sends status 0 straight away with no confirmation.
                        updateRorCStatus(diaryResponse, position, 0);
                        break;
                    case "Delete":
                        setAlertPopUp(diaryResponse, position, 2);
                        break;
                }
            }

            @Override
            public void onLongClick(View viewV, int childPosition) {

            }
        }));
        customPopupWindow.showPopupWindow(view);
    }

    /**
     * Sends one status change for a comment or a reply. status is 0 for unhide, 1 for hide or 2
     * for delete, and an empty "replyId" marks the change as applying to the comment itself.
     */
    private void updateRorCStatus(ActivityData.DiaryResponse diaryResponse, int position, int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("commentId", diaryResponse.get_id());
            jsonObject.put("schoolid", currentUser.getSchoolid());
            jsonObject.put("ObjectId", diaryObjID);
            // For a reply, the id is taken from the pruned and sorted list, so position must come
            // from the current adapter binding.
            if(position == -1){
                jsonObject.put("replyId", "");
            }else{
                jsonObject.put("replyId", diaryResponse.getReplies().get(position).get_id());
            }
            jsonObject.put("status", status);
            // With no connection nothing is sent and no progress dialog is opened, so no callback
            // follows.
            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(DisplayCommentsInfoFragment.this);
                // The "delete" tag goes with every status change, including hide and unhide;
                // notifySuccess does not branch on it.
                mVolleyService.tokenBase(2, "https://api.schoolapp.example/Prod/api/Update_ReactionStatus", jsonObject, "delete", userData.getToken());
            } else {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                } else {
                    AppController.getInstance().setToast("Check your Internet Connection");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the bottom input bar for a reply (type 2) or an edit (type 1) of the comment or
     * reply at position. The send listener is replaced on each call, so it always uses the most
     * recently tapped target.
     */
    private void setCommentText(ActivityData.DiaryResponse diaryResponse, int position, int type) {
        // Enables the send icon only while the field has text, dimming it to alpha 4 of 255 when
        // empty, so an empty reply cannot be sent by tapping.
        etReplyText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    imgSend.setClickable(true);
                    imgSend.setImageAlpha(255);
                } else if (s.length() == 0) {
                    imgSend.setClickable(false);
                    imgSend.setImageAlpha(4);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // Clearing first makes the watcher run for the empty state before the prefilled text is
        // set below.
        etReplyText.setText("");
        // The bar is hidden on every tap, but calApi runs only for non-blank trimmed text; typing
        // only spaces hides the bar and sends nothing.
        imgSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String txtString = etReplyText.getText().toString().trim();
                sendCommentLayout.setVisibility(View.GONE);
                if (txtString.length() > 0) {
                    calApi(txtString, diaryResponse, position, type);
                }
            }
        });
        // A reply is prefilled with an @mention of the person it answers, for example "@Ann ",
        // which the item binder later shows in the highlight colour.
        if (type == 2) {
            if (position != -1) {
                txInputLayCR.setHint("Replying to " + diaryResponse.getReplies().get(position).getName());
                etReplyText.setText("@" + diaryResponse.getReplies().get(position).getName() + " ");
            } else {
                txInputLayCR.setHint("Replying to " + diaryResponse.getParentName());
                etReplyText.setText("@" + diaryResponse.getParentName() + " ");
            }
        } else {
            // An edit prefills the reply's current text; this path assumes position is a reply
            // index, which setCustomPopup guarantees by offering Edit only on replies.
            txInputLayCR.setHint("Editing your reply");
            etReplyText.setText(diaryResponse.getReplies().get(position).getComment());
        }
        etReplyText.setFocusable(true);
        etReplyText.setCursorVisible(true);
        sendCommentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the add-or-edit request. type 1 edits an existing reply and keeps its original
     * replyingTo and colour code; any other type adds a new reply under the comment using the
     * current user's colour code.
     */
    private void calApi(String txtString, ActivityData.DiaryResponse diaryResponse, int position, int type) {
        // For an edit, a position of -1 builds nothing and sends nothing.
        if (type == 1) {
            try {
                JSONObject jsonObject = new JSONObject();
                // On an edit, the name and id fields are the current user's, not the reply's
                // stored author.
                if (position != -1) {
                    ActivityData.Replies replies = diaryResponse.getReplies().get(position);
                    jsonObject.put("schoolid", currentUser.getSchoolid());
                    jsonObject.put("ObjectId", diaryObjID);
                    jsonObject.put("commentId", diaryResponse.get_id());
                    jsonObject.put("replyId", replies.get_id());
                    jsonObject.put("comment", txtString);
                    jsonObject.put("role", "Staff");
                    jsonObject.put("name", currentUser.getFirstname());
                    jsonObject.put("id", currentUser.get_id());
                    // The edit keeps whatever the reply originally answered, so it stays attached
                    // to the same target.
                    jsonObject.put("replyingTo", replies.getReplyingTo());
                    jsonObject.put("colorcode", replies.getColorcode());
                    jsonObject.put("childName", "");
                    jsonObject.put("relation","");
                    if (AppController.getInstance().haveNetworkConnection()) {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        VolleyService mVolleyService = new VolleyService(DisplayCommentsInfoFragment.this);
                        mVolleyService.tokenBase(2, "https://api.schoolapp.example/Prod/api/Add_Edit_CommentReply", jsonObject, "AorE", userData.getToken());
                    } else {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).showSnack();
                        } else {
                            AppController.getInstance().setToast("Check your Internet Connection");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("schoolid", currentUser.getSchoolid());
                jsonObject.put("ObjectId", diaryObjID);
                jsonObject.put("commentId", diaryResponse.get_id());
                jsonObject.put("replyId", "");
                jsonObject.put("comment", txtString);
                jsonObject.put("role", "Staff");
                jsonObject.put("name", currentUser.getFirstname());
                jsonObject.put("id", currentUser.get_id());
                // childName and relation are sent empty because the author is staff; the item
                // binder shows staff replies by plain name without using them.
                jsonObject.put("colorcode", currentUser.getColorcode());
                jsonObject.put("childName", "");
                jsonObject.put("relation","");
                // A new reply to a reply records that reply's id in replyingTo; a reply to the
                // comment itself sends an empty string.
                if (position != -1) {
                    jsonObject.put("replyingTo", diaryResponse.getReplies().get(position).get_id());
                }else{
                    jsonObject.put("replyingTo", "");
                }
                if (AppController.getInstance().haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mVolleyService = new VolleyService(DisplayCommentsInfoFragment.this);
                    mVolleyService.tokenBase(2, "https://api.schoolapp.example/Prod/api/Add_Edit_CommentReply", jsonObject, "AorE", userData.getToken());
                } else {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showSnack();
                    } else {
                        AppController.getInstance().setToast("Check your Internet Connection");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders replies by updated-on string in descending order, ignoring case. For example "200"
     * comes before "150" because '2' sorts after '1'.
     */
    private class CustomComparator2 implements Comparator<ActivityData.Replies> {
        @Override
        public int compare(ActivityData.Replies object1, ActivityData.Replies object2) {
            return object1.getReplyUpdatedOn().compareToIgnoreCase(object2.getReplyUpdatedOn()) * -1;
        }
    }

    /**
     * Same descending order as CustomComparator2, applied to the comments' updated-on strings.
     */
    private class CustomComparator implements Comparator<ActivityData.DiaryResponse> {
        @Override
        public int compare(ActivityData.DiaryResponse object1, ActivityData.DiaryResponse object2) {
            return object1.getCommentUpdatedOn().compareToIgnoreCase(object2.getCommentUpdatedOn()) * -1;
        }
    }


    /**
     * One section per comment: the header row is bound from the DiaryResponse and each item row
     * from one of its replies, in list order.
     */
    private class ExpandableSection extends Section {
        /**
         * While true, every reply is shown; set to false, the section would report zero items and
         * show only the comment.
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
            // The count is read from the live reply list, so rows stay in step with the pruning
            // done in setFinalSections.
            return expanded ? diaryResponse.getReplies().size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            ActivityData.Replies replies = diaryResponse.getReplies().get(position);
            // Colour codes are parsed with Color.parseColor, so a non-null value must be in a form
            // it accepts, such as "#RRGGBB"; a null code falls back to grey.
            String colorCode = replies.getColorcode();
            if (colorCode != null) {
                itemHolder.txPersonName.setTextColor(Color.parseColor(colorCode));
            } else {
                itemHolder.txPersonName.setTextColor(Color.parseColor("#555555"));
            }
            // Staff replies show the plain name; other replies show "<child>'s <relation> <name>"
            // with "Child", "Parent" and an empty name as fallbacks. For example a null child name
            // with relation "Mother" and name "Ann" gives "Child's Mother Ann".
            if (replies.getRole().equals("Staff")) {
                itemHolder.txPersonName.setText(replies.getName());
            } else {
                String childName = "Child", relation = "Parent", name = "";
                if (replies.getChildName() != null) {
                    childName = replies.getChildName();
                }
                if (replies.getRelation() != null) {
                    relation = replies.getRelation();
                }
                if (replies.getName() != null) {
                    name = replies.getName();
                }
                itemHolder.txPersonName.setText(childName + "'s " + relation + " " + name);
            }

            // highlight a leading @mention
            String msg = replies.getComment();
            // A leading @mention up to the first space is tinted in the accent colour and the rest
            // in grey. For example "@Ann thanks" gives "@Ann " in the accent colour and "thanks"
            // in grey. htmlEncode makes user text display literally instead of being read as
            // markup.
            if (msg.charAt(0) == '@') {
                if (msg.contains(" ")) {
                    String fPartmsg = msg.substring(0, msg.indexOf(' '));
                    String sPartmsg = msg.substring(msg.indexOf(' ') + 1);
                    itemHolder.txMsg.setText(Html.fromHtml("<font color=#48CFAE>" + TextUtils.htmlEncode(fPartmsg) + " </font>" + "<font color=#555555>" + TextUtils.htmlEncode(sPartmsg) + "</font>"));
                } else {
                    itemHolder.txMsg.setText(Html.fromHtml("<font color=#48CFAE>" + TextUtils.htmlEncode(msg) + "</font>"));
                }
            } else {
                itemHolder.txMsg.setText(Html.fromHtml("<font color=#555555>" + TextUtils.htmlEncode(msg) + "</font>"));
            }
            // The updated-on field holds epoch milliseconds as a string; it is parsed here and
            // formatted by formatDate.
            itemHolder.txTime.setText(formatDate(Long.parseLong(replies.getReplyUpdatedOn())));
            // While the parent comment is hidden (status not "0"), every reply shows the hidden
            // hint and loses its menu icon; otherwise only hidden replies show the hint.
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
                public void onClick(View v) {
                    // Taps on replies under a hidden comment do nothing, so replies can only be
                    // changed after the comment is unhidden.
                    if (diaryResponse.getStatus().equals("0")) {
                        setCustomPopup(diaryResponse, position, itemHolder.imgMenu);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        /**
         * Binds the comment row. Its name line always uses the parent format, with the same
         * fallbacks as non-staff replies, and the comment text is shown as-is without mention
         * highlighting.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            String childName = "Child", relation = "Parent", name = "";
            if (diaryResponse.getChildName() != null) {
                childName = diaryResponse.getChildName();
            }
            if (diaryResponse.getParentRelation() != null) {
                relation = diaryResponse.getParentRelation();
            }
            if (diaryResponse.getParentName() != null) {
                name = diaryResponse.getParentName();
            }
            String colorCode = diaryResponse.getColorcode();
            if (colorCode != null) {
                headerHolder.txPersonName.setTextColor(Color.parseColor(colorCode));
            } else {
                headerHolder.txPersonName.setTextColor(Color.parseColor("#555555"));
            }
            headerHolder.txPersonName.setText(childName + "'s " + relation + " " + name);
            headerHolder.txMsg.setText(diaryResponse.getComment());
            // Shows the comment's own updated-on time, the same field CustomComparator sorts by.
            headerHolder.txTime.setText(formatDate(Long.parseLong(diaryResponse.getCommentUpdatedOn())));
            if (diaryResponse.getStatus().equals("0")) {
                headerHolder.hideHint.setVisibility(View.GONE);
            } else {
                headerHolder.hideHint.setVisibility(View.VISIBLE);
            }
            // Header taps always open the menu with position -1, even for hidden comments, so a
            // hidden comment can still be unhidden or deleted.
            headerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCustomPopup(diaryResponse, -1, headerHolder.imgMenu);
                }
            });
        }

        private String getTime(String updatedOndate) {
            long updatedDate = Long.parseLong(updatedOndate);
            Calendar calNow = Calendar.getInstance();
            long currentMillis = calNow.getTimeInMillis();
            long diff = currentMillis - updatedDate;
            long diffSecond = diff / 1000;
            long diffMinute = diffSecond / 60;
            long diffHour = diffMinute / 60;
            long diffDays = diffHour / 12;
            long diffWeek = diffDays / 4;
            long diffYear = diffWeek / 52;
            String time = "";
            if (diffSecond < 60) {
                time = "Just Now";
            } else if (diffMinute < 60) {
                time = String.valueOf(diffMinute) + " min";
            } else if (diffHour < 60) {
                time = String.valueOf(diffHour) + " hr";
            } else if (diffDays < 7) {
                time = String.valueOf(diffDays) + " d";
            } else if (diffWeek < 52) {
                time = String.valueOf(diffWeek) + "w";
            } else {
                time = String.valueOf(diffYear) + "y";
            }
            return time;
        }

        /**
         * Caches the header row's views; the ids match those in ItemViewHolder, so the comment and
         * reply layouts share one set of view ids.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView txPersonName, txMsg, txTime;
            private ImageView imgMenu;
            private LinearLayout hideHint;

            HeaderViewHolder(View itemView) {
                super(itemView);
                txPersonName = (TextView) itemView.findViewById(R.id.person_name);
                txMsg = (TextView) itemView.findViewById(R.id.msg);
                txTime = (TextView) itemView.findViewById(R.id.time);
                imgMenu = (ImageView) itemView.findViewById(R.id.dots_menu);
                hideHint = (LinearLayout) itemView.findViewById(R.id.hide_lay);
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView txPersonName, txMsg, txTime;
            private ImageView imgMenu;
            private LinearLayout hideHint;

            ItemViewHolder(View itemView) {
                super(itemView);
                txPersonName = (TextView) itemView.findViewById(R.id.person_name);
                txMsg = (TextView) itemView.findViewById(R.id.msg);
                txTime = (TextView) itemView.findViewById(R.id.time);
                imgMenu = (ImageView) itemView.findViewById(R.id.dots_menu);
                hideHint = (LinearLayout) itemView.findViewById(R.id.hide_lay);
            }
        }
    }

}
