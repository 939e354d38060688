/*
 * Feeds a RecyclerView with a paged history feed in which each row of the shared list is a header,
 * an activity entry or, while a page is loading, one trailing footer. getItemViewType picks the
 * row kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it.
 * Activity rows show the teacher, a 12-hour time, up to four student thumbnails and labels chosen
 * by activity name, and a tap opens a detail fragment in MainActivity. The host pages by calling
 * addLoadingFooter before a request, removeLoadingFooter when it ends, and showRetry on failure;
 * the footer's retry controls call back through PaginationAdapterCallback.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.HistoryCheckFragment;
import com.lorrelix.kriyoschool.fragments.HistoryItemDetailsFrag;
import com.lorrelix.kriyoschool.models.HistoryModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.utils.PaginationAdapterCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GetHistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "GetHistoryListAdapter";
    /**
     * Backing rows, held by reference rather than copied, so the caller's list and this adapter
     * see the same additions and removals.
     */
    private List<HistoryModel> list;
    private Context context;

    /**
     * Scratch text reused across rows while binding; it holds only the last label built and
     * nothing reads it after the bind that set it.
     */
    String activitytype;
    /**
     * Fragment set as the target of each HistoryItemDetailsFrag this adapter opens, so results
     * from that screen can come back to it.
     */
    private Fragment targetFrag;
    /**
     * True while the last list entry is the placeholder added by addLoadingFooter; getItemViewType
     * reads it to type that row as the footer.
     */
    public boolean isLoadingAdded = false;
    /**
     * Chooses the footer's look: true shows the retry and error views, false shows the progress
     * bar; only showRetry changes it.
     */
    private boolean retryPageLoad = false;
    private PaginationAdapterCallback mCallback;
    private String errorMsg;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The context must be a MainActivity, because row taps cast it to one to swap fragments.
     */
    public GetHistoryListAdapter(Context context, List<HistoryModel> list, PaginationAdapterCallback mCallback, Fragment targetFrag) {
        this.context = context;
        this.list = list;
        this.mCallback = mCallback;
        this.targetFrag = targetFrag;
    }

    /**
     * Replaces the backing list with the caller's list, so later footer adds and removals happen
     * inside the caller's list, then redraws every row.
     */
    public void setData(List<HistoryModel> list) {
        this.list = list;
        Collections.copy(this.list, list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps the three view types from getItemViewType to their layouts and holders: 0 activity
        // row, 1 header, 2 loading footer.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(context);

        if (viewType == 0) {
            View v = inflater.inflate(R.layout.fragment_history_details, parent, false);
            viewHolder = new ViewHolder(v);
        } else if (viewType == 1) {
            View v = inflater.inflate(R.layout.recycler_history_header_item, parent, false);
            viewHolder = new ViewHolderHeader(v);
        } else if (viewType == 2) {
            View v2 = inflater.inflate(R.layout.error_layout, parent, false);
            viewHolder = new ViewHolderFooter(v2);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) { // either a header or a history item
        // 2 is returned for the empty HistoryModel added by addLoadingFooter as the last row,
        // otherwise 1 (header, when getHeader() is exactly "1") or 0.
        int viewType = 0;
        // The footer test runs before any field is read, so the empty placeholder model is never
        // checked for a header flag.
        if (isLoadingAdded && position == list.size() - 1) {
            viewType = 2;
        } else if ("1".equals(list.get(position).getHeader())) {
            viewType = 1;
        } else {
            viewType = 0;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The model is read for every row, footer included, though only the header and activity
        // branches use it.
        final HistoryModel model = list.get(position);
        if (holder instanceof ViewHolderFooter) {
            // On retry both the button and the whole error area start a reload; showRetry(false,
            // null) first rebinds this footer to show the progress bar, then the callback asks for
            // the page again.
            if (retryPageLoad) {
                ((ViewHolderFooter) holder).mRetryBtn.setVisibility(View.VISIBLE);
                ((ViewHolderFooter) holder).mErrorLayout.setVisibility(View.VISIBLE);
                ((ViewHolderFooter) holder).mProgressBar.setVisibility(View.GONE);

                ((ViewHolderFooter) holder).mRetryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRetry(false, null);
                        mCallback.retryPageLoad();

                    }
                });
                ((ViewHolderFooter) holder).mErrorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRetry(false, null);
                        mCallback.retryPageLoad();

                    }
                });
            } else {
                ((ViewHolderFooter) holder).mErrorLayout.setVisibility(View.GONE);
                ((ViewHolderFooter) holder).mProgressBar.setVisibility(View.VISIBLE);
            }

        } else if (holder instanceof ViewHolderHeader) {
            // Header rows only show the model's name; the header flag that chose this branch is
            // not displayed.
            ViewHolderHeader viewItem = (ViewHolderHeader) holder;
            viewItem.headerText.setText(model.getName());
        } else if (holder instanceof ViewHolder) {
            ViewHolder viewItem = (ViewHolder) holder;
            viewItem.teachername.setText(list.get(position).getTeachername());
            String firsttime;
            // createdOn must be a decimal millisecond string, since Long.parseLong throws
            // NumberFormatException on anything else; a null value shows the literal text "none".
            if (list.get(position).getCreatedOn() != null) {
                long firstdate = Long.parseLong(list.get(position).getCreatedOn());
                firsttime = formatDate(firstdate);
            } else {
                firsttime = "none";
            }
            viewItem.time.setText(firsttime);

            List<HistoryModel.StdudentDetails> programList = list.get(position).getStdudentDetails();
            // Thumbnails come from the first four student entries in order. For example, six
            // students show child1 to child4 from entries 0 to 3 and make childmore visible; three
            // students show child1 to child3 and hide child4.
            if (programList != null) {
                if (list.get(position).getStdudentDetails().size() > 4) {
                    viewItem.child1.setVisibility(View.VISIBLE);
                    viewItem.child2.setVisibility(View.VISIBLE);
                    viewItem.child3.setVisibility(View.VISIBLE);
                    viewItem.child4.setVisibility(View.VISIBLE);
                    viewItem.childmore.setVisibility(View.VISIBLE);
                    // Each thumbnail call passes the student's profile picture, the
                    // child_face_green drawable, the target view and a 70 by 70 size to
                    // AppController.
                    AppController.getInstance().setImageThumbNailCircle(list.get(position).getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, viewItem.child1, 70, 70);
                    AppController.getInstance().setImageThumbNailCircle(list.get(position).getStdudentDetails().get(1).getProfilepic(), R.drawable.child_face_green, viewItem.child2, 70, 70);
                    AppController.getInstance().setImageThumbNailCircle(list.get(position).getStdudentDetails().get(2).getProfilepic(), R.drawable.child_face_green, viewItem.child3, 70, 70);
                    AppController.getInstance().setImageThumbNailCircle(list.get(position).getStdudentDetails().get(3).getProfilepic(), R.drawable.child_face_green, viewItem.child4, 70, 70);
                } else {
                    switch (list.get(position).getStdudentDetails().size()) {
                        case 1:
                            viewItem.child1.setVisibility(View.VISIBLE);
                            viewItem.child2.setVisibility(View.GONE);
                            viewItem.child3.setVisibility(View.GONE);
                            viewItem.child4.setVisibility(View.GONE);
                            AppController.getInstance().setImageThumbNailCircle(list.get(position).getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, viewItem.child1, 70, 70);
                            break;
                        case 2:
                            viewItem.child1.setVisibility(View.VISIBLE);
                            viewItem.child2.setVisibility(View.VISIBLE);
                            viewItem.child3.setVisibility(View.GONE);
                            viewItem.child4.setVisibility(View.GONE);
                            AppController.getInstance().setImageThumbNailCircle(list.get(position).getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, viewItem.child1, 70, 70);
                            AppController.getInstance().setImageThumbNailCircle(list.get(position).getStdudentDetails().get(1).getProfilepic(), R.drawable.child_face_green, viewItem.child2, 70, 70);
                            break;
                        case 3:
                            viewItem.child1.setVisibility(View.VISIBLE);
                            viewItem.child2.setVisibility(View.VISIBLE);
                            viewItem.child3.setVisibility(View.VISIBLE);
                            viewItem.child4.setVisibility(View.GONE);
                            AppController.getInstance().setImageThumbNailCircle(list.get(position).getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, viewItem.child1, 70, 70);
                            AppController.getInstance().setImageThumbNailCircle(list.get(position).getStdudentDetails().get(1).getProfilepic(), R.drawable.child_face_green, viewItem.child2, 70, 70);
                            AppController.getInstance().setImageThumbNailCircle(list.get(position).getStdudentDetails().get(2).getProfilepic(), R.drawable.child_face_green, viewItem.child3, 70, 70);
                            break;
                        case 4:
                            viewItem.child1.setVisibility(View.VISIBLE);
                            viewItem.child2.setVisibility(View.VISIBLE);
                            viewItem.child3.setVisibility(View.VISIBLE);
                            viewItem.child4.setVisibility(View.VISIBLE);
                            AppController.getInstance().setImageThumbNailCircle(list.get(position).getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, viewItem.child1, 70, 70);
                            AppController.getInstance().setImageThumbNailCircle(list.get(position).getStdudentDetails().get(1).getProfilepic(), R.drawable.child_face_green, viewItem.child2, 70, 70);
                            AppController.getInstance().setImageThumbNailCircle(list.get(position).getStdudentDetails().get(2).getProfilepic(), R.drawable.child_face_green, viewItem.child3, 70, 70);
                            AppController.getInstance().setImageThumbNailCircle(list.get(position).getStdudentDetails().get(3).getProfilepic(), R.drawable.child_face_green, viewItem.child4, 70, 70);
                            break;
                    }

                }
            }
            // The name must not be null, because a switch on a String throws NullPointerException
            // for null. Names not listed below match no case, and the row keeps the icon and
            // labels it had before.
            String activityName;
            activityName = list.get(position).getActivityname();
            // Most cases below set childmore again from getTotalPrograms, which overrides the
            // choice made from the student count. For example, six students with totalPrograms "1"
            // end up with childmore hidden. getTotalPrograms must parse as an int.
            switch (activityName) {
                case "Video":
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.icon.setImageResource(R.drawable.vector_act_video__);
                    if (list.get(position).getCount() != null) {
                        viewItem.activitytype.setVisibility(View.GONE);
                        viewItem.subtype.setVisibility(View.GONE);
                        // With a count present, the activity name set just above is replaced. A
                        // count of "3" gives "tagged in 3 video".
                        activitytype = "tagged in " + list.get(position).getCount() + " video";
                        viewItem.activity.setText(activitytype);

                    }
                    if (Integer.parseInt(list.get(position).getTotalPrograms()) > 1) {
                        viewItem.childmore.setVisibility(View.VISIBLE);
                    } else {
                        viewItem.childmore.setVisibility(View.GONE);
                    }
                    break;
                // The Checked cases all share the check-in icon and hide both extra labels. They
                // leave childmore as the student-count branch set it.
                case "Checked-In":
                    viewItem.icon.setImageResource(R.drawable.vector_act_checkinout);
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.activitytype.setVisibility(View.GONE);
                    viewItem.subtype.setVisibility(View.GONE);
                    break;
                case "Checked-Leave":
                    viewItem.icon.setImageResource(R.drawable.vector_act_checkinout);
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.activitytype.setVisibility(View.GONE);
                    viewItem.subtype.setVisibility(View.GONE);
                    break;
                case "Checked-Out":
                    viewItem.icon.setImageResource(R.drawable.vector_act_checkinout);
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.activitytype.setVisibility(View.GONE);
                    viewItem.subtype.setVisibility(View.GONE);
                    break;
                case "Checked-Unmark":
                    viewItem.icon.setImageResource(R.drawable.vector_act_checkinout);
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.activitytype.setVisibility(View.GONE);
                    viewItem.subtype.setVisibility(View.GONE);
                    break;
                case "Checked-Absent":
                    viewItem.icon.setImageResource(R.drawable.vector_act_checkinout);
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.activitytype.setVisibility(View.GONE);
                    viewItem.subtype.setVisibility(View.GONE);
                    break;
                case "Health":
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.icon.setImageResource(R.drawable.vector_act_health);
                    if (list.get(position).getHealthtype() != null) {
                        viewItem.activitytype.setVisibility(View.VISIBLE);
                        viewItem.subtype.setVisibility(View.GONE);
                        // Shows the health type after a bar separator, for example " | Fever".
                        // With no type, both labels keep the visibility they already had.
                        activitytype = " | " + list.get(position).getHealthtype();
                        viewItem.activitytype.setText(activitytype);
                    }
                    if (Integer.parseInt(list.get(position).getTotalPrograms()) > 1) {
                        viewItem.childmore.setVisibility(View.VISIBLE);
                    } else {
                        viewItem.childmore.setVisibility(View.GONE);
                    }
                    break;
                case "Photo":
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.icon.setImageResource(R.drawable.vector_act_photos);
                    if (list.get(position).getCount() != null) {
                        viewItem.activitytype.setVisibility(View.GONE);
                        viewItem.subtype.setVisibility(View.GONE);
                        // Singular or plural is picked by string equality, so only the exact text
                        // "1" gives "tagged in 1 photo". "3" gives "tagged in 3 photos".
                        if (list.get(position).getCount().equals("1")) {
                            activitytype = "tagged in " + list.get(position).getCount() + " photo";
                        } else {
                            activitytype = "tagged in " + list.get(position).getCount() + " photos";
                        }
                        viewItem.activity.setText(activitytype);
                    }
                    if (Integer.parseInt(list.get(position).getTotalPrograms()) > 1) {
                        viewItem.childmore.setVisibility(View.VISIBLE);
                    } else {
                        viewItem.childmore.setVisibility(View.GONE);
                    }
                    break;
                case "Play & Learn":
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.icon.setImageResource(R.drawable.vector_act_play);
                    viewItem.activitytype.setVisibility(View.VISIBLE);
                    viewItem.subtype.setVisibility(View.GONE);
                    // Unlike most other cases, this label is shown with no null check on the play
                    // activities value.
                    activitytype = " | " + list.get(position).getPlayactivities();
                    viewItem.activitytype.setText(activitytype);
                    if (Integer.parseInt(list.get(position).getTotalPrograms()) > 1) {
                        viewItem.childmore.setVisibility(View.VISIBLE);
                    } else {
                        viewItem.childmore.setVisibility(View.GONE);
                    }
                    break;
                case "Observation":
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.icon.setImageResource(R.drawable.vector_act_observation);
                    viewItem.activitytype.setVisibility(View.GONE);
                    viewItem.subtype.setVisibility(View.GONE);
                    if (Integer.parseInt(list.get(position).getTotalPrograms()) > 1) {
                        viewItem.childmore.setVisibility(View.VISIBLE);
                    } else {
                        viewItem.childmore.setVisibility(View.GONE);
                    }
                    break;
                case "Diary":
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.icon.setImageResource(R.drawable.vector_act_diary);
                    // Diary rows always show the communication type as the first label and hide
                    // the second one.
                    activitytype = " | " + list.get(position).getTypeOfCommunication();
                    viewItem.activitytype.setVisibility(View.VISIBLE);
                    viewItem.activitytype.setText(activitytype);
                    viewItem.subtype.setVisibility(View.GONE);
                    if (Integer.parseInt(list.get(position).getTotalPrograms()) > 1) {
                        viewItem.childmore.setVisibility(View.VISIBLE);
                    } else {
                        viewItem.childmore.setVisibility(View.GONE);
                    }
                    break;
                case "Food":
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.icon.setImageResource(R.drawable.vector_act_food);
                    // Item type goes in the first label and quantity in the second, and each is
                    // shown only when present. For example, type "Rice" with no quantity shows " |
                    // Rice" and hides subtype. When both are null, neither label is changed.
                    if (list.get(position).getItemType() != null && list.get(position).getQuantity() != null) {
                        viewItem.activitytype.setVisibility(View.VISIBLE);
                        viewItem.subtype.setVisibility(View.VISIBLE);
                        activitytype = " | " + list.get(position).getItemType();
                        String type = " | " + list.get(position).getQuantity();
                        viewItem.activitytype.setText(activitytype);
                        viewItem.subtype.setText(type);
                    } else if (list.get(position).getItemType() == null && list.get(position).getQuantity() != null) {
                        viewItem.activitytype.setVisibility(View.GONE);
                        viewItem.subtype.setVisibility(View.VISIBLE);
                        String type = " | " + list.get(position).getQuantity();
                        viewItem.subtype.setText(type);
                    } else if (list.get(position).getItemType() != null && list.get(position).getQuantity() == null) {
                        viewItem.activitytype.setVisibility(View.VISIBLE);
                        viewItem.subtype.setVisibility(View.GONE);
                        activitytype = " | " + list.get(position).getItemType();
                        viewItem.activitytype.setText(activitytype);
                    }

                    if (Integer.parseInt(list.get(position).getTotalPrograms()) > 1) {
                        viewItem.childmore.setVisibility(View.VISIBLE);
                    } else {
                        viewItem.childmore.setVisibility(View.GONE);
                    }

                    break;
                case "Sleep":
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.icon.setImageResource(R.drawable.vector_act_sleep);
                    // The labels show fixed "Start" and "Stop" text, not the start or stop values;
                    // only whether each value is present decides which labels appear.
                    if (list.get(position).getStart() != null && list.get(position).getStop() != null) {
                        viewItem.activitytype.setVisibility(View.VISIBLE);
                        viewItem.subtype.setVisibility(View.VISIBLE);
                        activitytype = " | Start";
                        viewItem.activitytype.setText(activitytype);
                        viewItem.subtype.setText(" |  Stop");
                    } else if (list.get(position).getStart() == null && list.get(position).getStop() != null) {
                        viewItem.activitytype.setVisibility(View.GONE);
                        viewItem.subtype.setVisibility(View.VISIBLE);
                        viewItem.subtype.setText(" |  Stop");
                    } else if (list.get(position).getStart() != null && list.get(position).getStop() == null) {
                        viewItem.activitytype.setVisibility(View.VISIBLE);
                        viewItem.subtype.setVisibility(View.GONE);
                        activitytype = " | Start";
                        viewItem.activitytype.setText(activitytype);
                    }
                    if (Integer.parseInt(list.get(position).getTotalPrograms()) > 1) {
                        viewItem.childmore.setVisibility(View.VISIBLE);
                    } else {
                        viewItem.childmore.setVisibility(View.GONE);
                    }
                    break;
                case "Potty":
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.icon.setImageResource(R.drawable.vector_drawable_pottyicon1);
                    // Both strings are built before the null check. When diaper type and state are
                    // both present, subtype shows the type, and the state label is hidden only
                    // when the state is exactly "Potty".
                    String diaperType = " | " + list.get(position).getDiapertype();
                    activitytype = " | " + list.get(position).getDiaperstate();
                    if (list.get(position).getDiapertype() != null && list.get(position).getDiaperstate() != null) {
                        viewItem.subtype.setVisibility(View.VISIBLE);
                        if (list.get(position).getDiaperstate().equals("Potty")) {
                            viewItem.activitytype.setVisibility(View.GONE);
                        } else {
                            viewItem.activitytype.setVisibility(View.VISIBLE);
                        }
                        viewItem.activitytype.setText(activitytype);
                        viewItem.subtype.setText(diaperType);
                    }

                    if (Integer.parseInt(list.get(position).getTotalPrograms()) > 1) {
                        viewItem.childmore.setVisibility(View.VISIBLE);
                    } else {
                        viewItem.childmore.setVisibility(View.GONE);
                    }

                    break;
                case "Fee":
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.icon.setImageResource(R.drawable.billing_with_background);
                    // Fee rows always hide childmore and never read getTotalPrograms, so no count
                    // parsing happens for them.
                    viewItem.childmore.setVisibility(View.GONE);
                    activitytype = " | " + list.get(position).getTypeOfCommunication();
                    viewItem.activitytype.setVisibility(View.VISIBLE);
                    viewItem.activitytype.setText(activitytype);
                    viewItem.subtype.setVisibility(View.GONE);

                    break;
                case "Star":
                    viewItem.activity.setText(list.get(position).getActivityname());
                    viewItem.icon.setImageResource(R.drawable.vector_act_star);
                    if (list.get(position).getStartype() != null) {
                        viewItem.activitytype.setVisibility(View.VISIBLE);
                        viewItem.subtype.setVisibility(View.GONE);
                        activitytype = " | " + list.get(position).getStartype();
                        viewItem.activitytype.setText(activitytype);
                    }
                    if (Integer.parseInt(list.get(position).getTotalPrograms()) > 1) {
                        viewItem.childmore.setVisibility(View.VISIBLE);
                    } else {
                        viewItem.childmore.setVisibility(View.GONE);
                    }
                    break;

            }


            // The listener captures the position from bind time and opens the detail screen for
            // the list entry at that index.
            viewItem.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != RecyclerView.NO_POSITION) {
                        if (list.size() > 0) {
                            passtoseparateposition(list.get(position));
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Formats epoch milliseconds as 12-hour clock time in the device's default time zone, with
     * Locale.US for the AM/PM marker. For example, 0 with a UTC default zone gives "12:00 AM".
     */
    private String formatDate(long firstdate) {
        /**Date in String format*/

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstdate);
        TimeZone tz = TimeZone.getDefault();
        sdf.setTimeZone(tz);
        return sdf.format(calendar.getTime());
    }

    /**
     * Sends the tap to one of two screens based on the activity name. Any name containing
     * "Checked" opens HistoryCheckFragment with the whole model as a Parcelable. Every other name
     * opens HistoryItemDetailsFrag with only the id, name, creation time and sender.
     */
    private void passtoseparateposition(final HistoryModel reportModel) {
        // The activity name must not be null, because contains is called on it directly.
        if (reportModel.getActivityname().contains("Checked")) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("historyModel", reportModel);
            bundle.putString("sentBy", reportModel.getTeachername());

            HistoryCheckFragment helpFrag = new HistoryCheckFragment();
            helpFrag.setArguments(bundle);
            ((MainActivity) context).replaceFragment(helpFrag);

        } else {
            Bundle bundle = new Bundle();
            bundle.putString("_id", reportModel.get_id());
            bundle.putString("actName", reportModel.getActivityname());
            bundle.putString("createdOn", reportModel.getCreatedOn());
            bundle.putString("sentBy", reportModel.getTeachername());
            HistoryItemDetailsFrag helpFrag = new HistoryItemDetailsFrag();
            // Sets this adapter's target fragment with request code 253 before showing the screen,
            // so that fragment can receive the detail screen's result.
            helpFrag.setTargetFragment(targetFrag, 253);
            helpFrag.setArguments(bundle);

            ((MainActivity) context).replaceFragment(helpFrag);

        }
    }

    /**
     * Views are looked up in field initializers, which Java runs after super(itemView) has set
     * itemView, so each findViewById sees the inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
        ImageView child1 = (ImageView) itemView.findViewById(R.id.child1);
        ImageView child2 = (ImageView) itemView.findViewById(R.id.child2);
        ImageView child3 = (ImageView) itemView.findViewById(R.id.child3);
        ImageView child4 = (ImageView) itemView.findViewById(R.id.child4);
        TextView childmore = (TextView) itemView.findViewById(R.id.childmore);
        TextView activity = (TextView) itemView.findViewById(R.id.activityname);
        TextView activitytype = (TextView) itemView.findViewById(R.id.activitytype);
        TextView subtype = (TextView) itemView.findViewById(R.id.subtype);
        TextView time = (TextView) itemView.findViewById(R.id.time);
        TextView teachername = (TextView) itemView.findViewById(R.id.teachername);

        View line = itemView.findViewById(R.id.horizontalView);

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    public static class ViewHolderHeader extends RecyclerView.ViewHolder {

        TextView headerText;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            this.headerText = (TextView) itemView.findViewById(R.id.header_text);
        }

    }

    /**
     * Holds the loading and retry views of error_layout, which onBindViewHolder switches between
     * based on retryPageLoad.
     */
    public static class ViewHolderFooter extends RecyclerView.ViewHolder {
        private TextView mErrorTxt;
        private LinearLayout mErrorLayout;
        private LinearLayout mProgressBar;
        private ImageView mRetryBtn;

        public ViewHolderFooter(View itemView) {
            super(itemView);
            mProgressBar = itemView.findViewById(R.id.loadmore_progress);
            mRetryBtn = itemView.findViewById(R.id.loadmore_retry);
            mErrorLayout = itemView.findViewById(R.id.loadmore_errorlayout);

        }
    }

    /**
     * Sets the flag before adding the placeholder, so the row is typed as the footer when
     * RecyclerView binds the new last index. Each call appends another placeholder, so the host
     * must pair every call with removeLoadingFooter.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        list.add(new HistoryModel());
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Always removes the last entry, because the placeholder is a fresh HistoryModel and is never
     * null. The list must not be empty, or list.get(-1) throws IndexOutOfBoundsException.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = list.size() - 1;
        HistoryModel item = list.get(position);
        if (item != null) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Rebinds only the last row, which is the footer while isLoadingAdded is true, so the footer
     * switches between retry and progress views. A null message keeps the message stored earlier.
     */
    public void showRetry(boolean show, String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(list.size() - 1);
        if (errorMsg != null) this.errorMsg = errorMsg;
    }

}
