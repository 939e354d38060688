/*
 * Displays one notification history row. bind fills in the category, text, time and text colour
 * from the model, splits the attachments into an image grid and a list of other files, and wires
 * the tap handlers. Taps on the category, text or time go to the listener's onItemClicked, while
 * the menu icon builds a two-entry option list and shows it in a popup through openOptionsPopup. A
 * chosen option is mapped back by its label to onDelete or onStatusChanged, so the labels added in
 * bind and the case strings in the popup must stay identical.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.NotificationItemClickListener;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.Attachments;
import com.lorrelix.kriyoschool.models.NotificationHistoryModel;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class NotifiListItem extends RecyclerView.ViewHolder {
    private ImageView optionMenu;
    private TextView notiCategory;
    private TextView notiDetails;
    private TextView notiTime;
    private RecyclerView attachPhotosView, attachOthersView;
    /**
     * Holds only the latest popup; each menu tap creates a new one.
     */
    private CustomPopupWindow customPopupWindow;
    private NewSelectPhotosDisplayAdapter attachAdapter;
    private NewSelectedPdfDisplayAdapter otherAttachAdapter;

    public NotifiListItem(View itemView) {
        super(itemView);
        optionMenu = itemView.findViewById(R.id.menu_icon);
        notiCategory = itemView.findViewById(R.id.category);
        notiDetails = itemView.findViewById(R.id.details_text);
        notiTime = itemView.findViewById(R.id.time);
        attachOthersView = itemView.findViewById(R.id.attach_list_others);
        attachPhotosView = itemView.findViewById(R.id.attach_list_photos);
    }

    public void bind(NotificationHistoryModel currentItem, Activity context, NotificationItemClickListener clickListener){
        notiCategory.setText(currentItem.getCategory());
        notiDetails.setText(currentItem.getNotificationtext());
        // createdOn must be an epoch-millisecond string, since parseLong throws otherwise.
        notiTime.setText(formatDate(Long.valueOf(Long.parseLong(currentItem.getCreatedOn()))));
        // Action "0" gives pink text and, later, the "Mark as Read" option; any other value gives
        // green text and "Mark as Unread".
        if (currentItem.getNotificationAction().equals("0")){
            notiDetails.setTextColor(context.getResources().getColor(R.color.home_pink_color));
        }else {
            notiDetails.setTextColor(context.getResources().getColor(R.color.green));
        }
        // A failure while adding links is logged to Crashlytics instead of stopping the bind;
        // Linkify.ALL applies every Linkify pattern type to the text.
        try {
            notiDetails.setLinksClickable(true);
            notiDetails.setLinkTextColor(context.getResources().getColor(R.color.link_color));
            Linkify.addLinks(notiDetails, Linkify.ALL);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

        ArrayList<AttachModel> attachPhotos = new ArrayList<>();
        ArrayList<AttachModel> otherAttachments = new ArrayList<>();
        // Only type "image" goes to the photo grid, and every other type, including unknown ones,
        // goes to the file list. Each attachment is copied into a new AttachModel carrying just
        // its type and path.
        if (currentItem.getAttachments() != null && currentItem.getAttachments().size() > 0){
            for (Attachments attach: currentItem.getAttachments()) {
                AttachModel model = new AttachModel();
                model.setType(attach.getType());
                model.setPath(attach.getPath());
                if(attach.getType().equals("image")){
                    attachPhotos.add(model);
                }else {
                    otherAttachments.add(model);
                }
            }
        }

        // Each list is set to GONE when empty, because a recycled row could otherwise still show
        // the previous notification's attachments. Each bind creates a fresh adapter for a
        // non-empty list.
        if (otherAttachments.size() > 0){
            attachOthersView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager
                    = new LinearLayoutManager(context);
            attachOthersView.setLayoutManager(linearLayoutManager);
            otherAttachAdapter = new NewSelectedPdfDisplayAdapter(context, otherAttachments, null);
            attachOthersView.setAdapter(otherAttachAdapter);
            otherAttachAdapter.notifyDataSetChanged();
            attachOthersView.setVisibility(View.VISIBLE);
        }else {
            attachOthersView.setVisibility(View.GONE);
        }

        if (attachPhotos.size() > 0){
            attachPhotosView.setHasFixedSize(true);
            float thumbNailSize = 91;
            // The column count is computed by Utility from the thumbnail size of 91 and the value
            // 52 instead of being fixed.
            int noOfColumns = Utility.calculateNoOfColumns(context, thumbNailSize, 52);
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, noOfColumns);
            attachPhotosView.setLayoutManager(mLayoutManager);
            attachAdapter = new NewSelectPhotosDisplayAdapter(context, attachPhotos, null);
            attachPhotosView.setAdapter(attachAdapter);
            attachAdapter.notifyDataSetChanged();
            attachPhotosView.setVisibility(View.VISIBLE);
        }else {
            attachPhotosView.setVisibility(View.GONE);
        }

        optionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The options are built when the menu is tapped, using the model's current action
                // value, then Delete is always appended as the second entry.
                ArrayList<String> optionsList = new ArrayList<>();
                String notiID = currentItem.get_id();
                String notiStatus = currentItem.getNotificationAction();
                if (notiStatus.equals("0")){
                    optionsList.add("Mark as Read");
                }else {
                    optionsList.add("Mark as Unread");
                }
                optionsList.add("Delete");
                openOptionsPopup(context, view, notiID, notiStatus,optionsList, clickListener);
            }
        });

        // The time, details and category each forward the whole model to onItemClicked; only the
        // menu icon does something different.
        notiTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClicked(currentItem);
            }
        });

        notiDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClicked(currentItem);
            }
        });

        notiCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClicked(currentItem);
            }
        });

    }

    /**
     * Does nothing when the activity is null. Otherwise it shows a vertical list with dividers,
     * built from optionsList and anchored to the tapped view.
     */
    private void openOptionsPopup(Activity context, View view, String notiID, String notiStatus, ArrayList<String> optionsList, NotificationItemClickListener clickListener){
        if (context != null){
            customPopupWindow = new CustomPopupWindow(context); //context is of type activity
            customPopupWindow.initLayout(R.layout.select_items_popup_lay);
            RecyclerView itemsView = (RecyclerView) customPopupWindow.getLayout().findViewById(R.id.select_items_view);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
            itemsView.setLayoutManager(mLayoutManager);
            itemsView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
            SelectItemsDialogAdapter itemsDialogAdapter = new SelectItemsDialogAdapter(context, optionsList, "notiActOptions");
            itemsView.setAdapter(itemsDialogAdapter);
            itemsDialogAdapter.notifyDataSetChanged();

            itemsView.addOnItemTouchListener(new RecyclerTouchListener(context, itemsView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Dismissing before dispatch closes the popup even if the listener then
                    // removes or rebinds this row.
                    customPopupWindow.dismiss();
                    String selOption = optionsList.get(position);
                    switch (selOption){
                        case "Delete":
                            clickListener.onDelete(notiID);
                            break;
                        case "Mark as Read":
                        case "Mark as Unread":
                            // Passes the status as it was when the menu was opened, not the
                            // toggled value.
                            clickListener.onStatusChanged(notiID, notiStatus);
                        default:
                            break;
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));
            customPopupWindow.showPopupWindow(view);
        }
    }


    /**
     * Shows the day, short month and 12-hour time with AM/PM in the device's default time zone;
     * the year is left out.
     */
    private String formatDate(Long createdOn) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM hh:mm aa", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(createdOn);
        return sdf.format(calendar.getTime());
    }
}
