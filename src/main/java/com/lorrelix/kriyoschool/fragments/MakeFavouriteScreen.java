/*
 * Lets the user build an ordered favourites list from a fixed catalogue of home-page activities.
 * onCreate loads the incoming favourites from the fragment arguments and builds the catalogue. One
 * catalogue entry is added only when the current school holds an unexpired matching subscription.
 * Every catalogue entry whose name is not already a favourite goes into the unfavourited list.
 * initView binds the favourites to a drag-to-reorder RecyclerView and the unfavourited entries to
 * a second RecyclerView; the add and delete callbacks move items between the two lists and keep
 * the unfavourited list sorted by name. The Done button saves the favourites' names in their
 * current order and pops the fragment.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.FavActsAdapter;
import com.lorrelix.kriyoschool.adapters.FavoritesAdapter;
import com.lorrelix.kriyoschool.interfaces.CallbackItemTouch;
import com.lorrelix.kriyoschool.interfaces.OnFavAddListener;
import com.lorrelix.kriyoschool.interfaces.OnFavDeleteListener;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

/**
 * The fragment is the listener for both adapters and for the drag helper, so every edit to the two
 * shared lists passes through the callbacks below.
 */
public class MakeFavouriteScreen extends Fragment implements CallbackItemTouch, OnFavDeleteListener, OnFavAddListener {

    /**
     * Preference wrapper, used both to read the current school and to save the favourite names.
     */
    private Shared sp;
    private RecyclerView favouritesView, activitiesView;
    private FavoritesAdapter mFavouritesAdapter;
    private FavActsAdapter mFavActsAdapter;
    /**
     * Favourites in display order; the order held here is exactly the order written out when Done
     * is pressed.
     */
    private ArrayList<HomePageActsModel> favList = new ArrayList<>();
    /**
     * The full catalogue, rebuilt in every onCreate.
     */
    private ArrayList<HomePageActsModel> totalActsList = new ArrayList<>();
    /**
     * Catalogue entries whose names are not in favList, kept sorted case-insensitively by name via
     * sortActsData.
     */
    private ArrayList<HomePageActsModel> unFavList = new ArrayList<>();
    private Button mDone;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        Bundle b = getArguments();
        // Clearing first means a repeated onCreate on the same instance starts from empty lists
        // instead of appending duplicates.
        favList.clear();
        unFavList.clear();
        totalActsList.clear();
        if (b != null) {
            // requireNonNull throws NullPointerException when arguments exist but hold no
            // "favList" entry; with no arguments at all, favList simply stays empty.
            favList.addAll(Objects.requireNonNull(b.getParcelableArrayList("favList")));
        }

        getResources();

        // Each entry takes a title, an icon resource, an array of strings and a trailing int (0, 1
        // or -1 in this catalogue), whose meanings are defined by HomePageActsModel.
        totalActsList.add(new HomePageActsModel(getString(R.string.attendance), R.drawable.vector_act_checkinout, new String[]{getString(R.string.Attendance), getString(R.string.StaffAttendance)},0 ));
        totalActsList.add(new HomePageActsModel(getString(R.string.qrscanner), R.drawable.ic_qr_code, new String[]{},0));
        totalActsList.add(new HomePageActsModel(getString(R.string.diary), R.drawable.vector_act_diary, new String[]{getString(R.string.Diary)}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.food), R.drawable.vector_act_food, new String[]{getString(R.string.Food)}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.activity_star), R.drawable.vector_act_star, new String[]{getString(R.string.Star)}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.activity_potty), R.drawable.vector_drawable_pottyicon1, new String[]{getString(R.string.Potty)}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.health), R.drawable.vector_act_health, new String[]{getString(R.string.Health)}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.observations), R.drawable.vector_act_observation, new String[]{getString(R.string.Observations)}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.shareMedia), R.drawable.ic_share_media, new String[]{}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.play_learn), R.drawable.vector_act_play, new String[]{getString(R.string.Play)}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.activity_sleep), R.drawable.vector_act_sleep, new String[]{getString(R.string.Sleep)}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.noticeBoard), R.drawable.noticeboard_act_icon, new String[]{}, 1));
        totalActsList.add(new HomePageActsModel(getString(R.string.calendar), R.drawable.calendar_act_icon, new String[]{}, 1));
        totalActsList.add(new HomePageActsModel(getString(R.string.parentnote),R.drawable.parentnote_with_background, new String[]{getString(R.string.ParentNotes)}, 1));
        totalActsList.add(new HomePageActsModel(getString(R.string.enquires), R.drawable.enquiries_logo, new String[]{getString(R.string.EnquiresNew), getString(R.string.EnquiresSummary)}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.history),R.drawable.history_act_icon, new String[]{}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.feeInvoices), R.drawable.ic_fav_invoices, new String[]{getString(R.string.BillingReceipts)}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.expensemanagement),R.drawable.ic_fav_expenses, new String[]{getString(R.string.ExpenseManagement), getString(R.string.ExpenseAddition)}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.smsHeader),R.drawable.sms_new, new String[]{getString(R.string.sms)},0));
        totalActsList.add(new HomePageActsModel(getString(R.string.cctvAccess),R.drawable.ic_fav_cctv, new String[]{getString(R.string.cctv_view)},0));
        totalActsList.add(new HomePageActsModel(getString(R.string.location), R.drawable.ic_fav_route_tracker, new String[]{getString(R.string.TransportTracking)}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.ssratio),R.drawable.room_ratio_icon_new ,new String[]{getString(R.string.ChildrenProfiles)}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.inventoryManagement), R.drawable.ic_inventory_mng, new String[]{}, 0));
        totalActsList.add(new HomePageActsModel(getString(R.string.staffCommunication), R.drawable.ic_staff_communication, new String[]{}, 1));
        totalActsList.add(new HomePageActsModel(getString(R.string.assessments), R.drawable.ic_assessments, new String[]{getString(R.string.assessments_per)}, 0));
        // The chrysalis entry joins the catalogue only when containsInsubscriptions returns true
        // for its id.
        if(containsInsubscriptions(getString(R.string.chrysalis_check)))
            totalActsList.add(new HomePageActsModel(getString(R.string.chrysalis), R.drawable.ic_chrysalis_logo, new String[]{getString(R.string.chrysalis_check)}, -1));

        // Matching is by name alone, so a favourite passed in the arguments hides the catalogue
        // entry of the same name even if its other fields differ; e.g. if favList holds only the
        // diary entry, every other catalogue entry lands in unFavList.
        for (HomePageActsModel hm : totalActsList) {
            if (!containsInFavList(hm))
                unFavList.add(hm);
        }
    }

    /**
     * Returns true only when a subscription with exactly this name exists and the school's expiry
     * date, parsed as epoch milliseconds, is later than now. It returns on the first name match,
     * so later subscriptions with the same name are never checked. A null or empty expiry gives
     * false, while a non-numeric one throws NumberFormatException.
     */
    private boolean containsInsubscriptions(String id) {
        Userdata.Details currentUser = sp.getCurrentSchool(getActivity());
        if(currentUser.getSubscriptions() != null && currentUser.getSubscriptions().size() > 0){
            for (int i = 0; i < currentUser.getSubscriptions().size(); i++) {
                if (currentUser.getSubscriptions().get(i).getName().equals(id)) {
                    long currentDate = new Date().getTime();
                    return currentUser.getExpiryDate() != null && !currentUser.getExpiryDate().isEmpty() && Long.parseLong(currentUser.getExpiryDate()) > currentDate;
                }
            }
        }
        return false;
    }

    /**
     * Linear scan comparing names with equals; it stops at the first match.
     */
    private boolean containsInFavList(HomePageActsModel hm) {
        boolean present = false;
        for (int i = 0; i < favList.size(); i++) {
            if (hm.getName().equals(favList.get(i).getName())) {
                present = true;
                break;
            }
        }
        return present;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.make_fav_screen_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) Objects.requireNonNull(getActivity())).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());

        ((MainActivity) getActivity()).center_title1.setText("Favourites");

        initView(view);

        // Only names are saved, taken in favList order, so the user's drag order becomes the saved
        // order.
        mDone.setOnClickListener(v -> {
            ArrayList<String> favActList = new ArrayList<>();
            for (HomePageActsModel a : favList) {
                favActList.add(a.getName());
            }
            sp.saveFavList(getActivity(), favActList);
            ((MainActivity) Objects.requireNonNull(getActivity())).safelyPopUpTransact(null);
        });
    }

    private void initView(View view) {
        mDone = view.findViewById(R.id.done_btn);
        favouritesView = view.findViewById(R.id.fav_view);
        activitiesView = view.findViewById(R.id.activities_view);

        favouritesView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        favouritesView.setLayoutManager(layoutManager);
        // The fragment is passed as the adapter's listener, which is how deletions reach
        // onFavDelete.
        mFavouritesAdapter = new FavoritesAdapter(getActivity(), favList, this);
        favouritesView.setAdapter(mFavouritesAdapter);
        // MyItemTouchHelperCallback receives this fragment, and drags on the favourites list are
        // reported back through itemTouchOnMove.
        ItemTouchHelper.Callback callback = new MyItemTouchHelperCallback(this);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(favouritesView);
        mFavouritesAdapter.notifyDataSetChanged();

        activitiesView.setHasFixedSize(true);
        LinearLayoutManager alayoutManager = new LinearLayoutManager(getContext());
        activitiesView.setLayoutManager(alayoutManager);
        mFavActsAdapter = new FavActsAdapter(getActivity(), unFavList, this);
        activitiesView.setAdapter(mFavActsAdapter);
        // Sorting before the first notify makes the initial unfavourited list appear
        // alphabetically.
        sortActsData();
        mFavActsAdapter.notifyDataSetChanged();

    }

    @Override
    public void itemTouchOnMove(int oldPosition, int targetPosition) {
        // Removing and then inserting at the target shifts the items in between by one; e.g.
        // [A,B,C,D] moving 0 to 2 gives [B,C,A,D].
        favList.add(targetPosition, favList.remove(oldPosition));
        // If either end of the move is the last index the whole list is refreshed; any other move
        // uses the single-item move notification.
        if (oldPosition == favList.size() - 1 || targetPosition == favList.size() - 1) {
            mFavouritesAdapter.notifyDataSetChanged();
        } else {
            mFavouritesAdapter.notifyItemMoved(oldPosition, targetPosition);
        }
    }

    @Override
    public void onFavAdd(HomePageActsModel hm) {
        // The new favourite is appended to the end of favList, while unFavList is re-sorted before
        // both lists are redrawn.
        unFavList.remove(hm);
        favList.add(hm);
        sortActsData();
        mFavActsAdapter.notifyDataSetChanged();
        mFavouritesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFavDelete(HomePageActsModel hm) {
        // A removed favourite goes back into the alphabetical unfavourited list, so its old
        // position among the favourites is lost.
        favList.remove(hm);
        unFavList.add(hm);
        sortActsData();
        mFavouritesAdapter.notifyDataSetChanged();
        mFavActsAdapter.notifyDataSetChanged();
    }

    /**
     * Only unFavList is sorted; favList keeps the user's order. Collections.sort is stable, so
     * names that differ only in case keep their current relative order.
     */
    private void sortActsData() {
        Collections.sort(unFavList, new Comparator<HomePageActsModel>() {
            public int compare(HomePageActsModel o1, HomePageActsModel o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
    }
}
