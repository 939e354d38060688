/*
 * Shows posts saved in a local database that are still waiting to upload, and lets the user delete
 * or retry each one. The list is read from DatabasePostDB in onCreate and read again on every
 * swipe refresh. postModelsList is shared by OutboxAdapter, the row menus and setViews, so it is
 * changed in place and the adapter is notified after each change. A row's menu icon opens a popup
 * whose delete removes the post from the list, the database and FileUploadManager, and whose retry
 * passes it to FileUploadManager.startUpload.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.OutboxAdapter;
import com.lorrelix.kriyoschool.filesUploadTasks.FileUploadManager;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostDB;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostModel;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class OutboxFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The same list instance is given to OutboxAdapter, so it is cleared and refilled in place and
     * never replaced.
     */
    private ArrayList<DatabasePostModel> postModelsList = new ArrayList<>();

    private OutboxAdapter outboxAdapter;
    private RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private CustomFontTextView defaultText;

    public OutboxFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rows are loaded before any view exists so initView can show them at once.
        postModelsList.addAll(DatabasePostDB.getInstance(getContext()).databasePostDuo().fetchAllData());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_outbox_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Pending Activities");

        initView(view);

    }

    private void initView(View view) {

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        defaultText = (CustomFontTextView) view.findViewById(R.id.msg_text);

        defaultText.setText("No pending activities yet !");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        outboxAdapter = new OutboxAdapter(getActivity(), postModelsList);
        mRecyclerView.setAdapter(outboxAdapter);
        // setViews then picks between the list and the "No pending activities" text by the list
        // size.
        outboxAdapter.notifyDataSetChanged();

        setViews();

        // The menu icon listener is attached when a row is attached to the window, so the popup
        // opens on the first tap of the icon and uses the row's current adapter position.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                final View row = view;
                final ImageView menuOption = (ImageView) row.findViewById(R.id.menu_options);
                menuOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not when the listener was set, so a
                        // row reused for another post opens the menu for the post it shows now.
                        int position = mRecyclerView.getChildAdapterPosition(row);
                        if (position != RecyclerView.NO_POSITION) {
                            setOptionsPopUp(postModelsList.get(position), menuOption);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });

    }

    private void setViews() {
        if (postModelsList.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            defaultText.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            defaultText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // The database read is synchronous, so the spinner can be stopped as soon as the list is
        // refilled.
        postModelsList.clear();
        postModelsList.addAll(DatabasePostDB.getInstance(getContext()).databasePostDuo().fetchAllData());
        mSwipeRefreshLayout.setRefreshing(false);
        outboxAdapter.notifyDataSetChanged();
        setViews();

    }

    /**
     * The popup anchors to the row's menu icon and acts on the given post object, not on a
     * position, so a later list change does not redirect it.
     */
    private void setOptionsPopUp(final DatabasePostModel databasePostModel, ImageView menuIcon) {

        final PopupMenu popup = new PopupMenu(getActivity(), menuIcon);

        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.post_menu, popup.getMenu());

        // Reflection on the private "mPopup" helper makes the menu show item icons. If that fails,
        // the popup is still shown without icons and the click listener is still attached.
        try {
            Field mPopup = PopupMenu.class.getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            Object menuPopupHelper = mPopup.get(popup);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            // Icons are not forced; the popup is shown below as usual.
        }


        // The popup is not shown while the activity is finishing; the listener below is still
        // attached, which is harmless because no click can arrive.
        if (!getActivity().isFinishing()) {
            popup.show();
        }

        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                popup.dismiss();

                switch (item.getItemId()) {
                    case R.id.action_delete:

                        // The list entry is removed by object equality and the database row by
                        // uid, then any upload tracked under that uid is dropped before the screen
                        // is redrawn.
                        postModelsList.remove(databasePostModel);
                        DatabasePostDB.getInstance(getContext()).databasePostDuo().deleteByUserId(databasePostModel.getUid());
                        FileUploadManager.deleteUpload(databasePostModel.getUid());
                        outboxAdapter.notifyDataSetChanged();
                        setViews();

                        break;
                    case R.id.action_retry:


                        // A toast appears only when there are attachments; "Gallery" posts get the
                        // photos message and all others the attachments message.
                        if (databasePostModel.getAttachments().size() > 0) {

                            if (databasePostModel.getActName().equals("Gallery"))
                                AppController.getInstance().setToastLong("Uploading the photos in the background. Check back in a couple of minutes");
                            else
                                AppController.getInstance().setToastLong("Uploading the attachments in the background. Check back in History in a couple of mins");
                        }
                        // The application context is passed so the background upload does not hold
                        // on to this activity.
                        FileUploadManager.startUpload(databasePostModel, getContext().getApplicationContext());

                        break;
                }
                return true;
            }
        });

    }
}
