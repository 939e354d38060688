/*
 * Shows a fixed list of three report rows through SelectGalleryOptionsAdapter, and sends each tap
 * to openReport by row position. For the first two rows, openReport asks the host MainActivity
 * whether the user holds the permission string for that row. If so, it logs an analytics event and
 * replaces the fragment. If not, it shows the permission popup for that string. The outbox row
 * opens with no check. The row order in reportsList and the case numbers in openReport's switch
 * must stay in step.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectGalleryOptionsAdapter;
import com.lorrelix.kriyoschool.interfaces.OnItemClickListener;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

/**
 * The reports the app keeps: the school's activity log, the children's activity log and the
 * outbox of posts still being sent, the same three that the home screen's "Reports" key offers.
 * Each row shows the package's "denied" or the user's "locked" badge and opens its screen or the
 * permission popup.
 */
public class ReportsFrag extends Fragment {

    /**
     * Rows are positional: index 0 is the school log, 1 the child log and 2 the outbox, which is
     * what openReport's switch relies on.
     */
    private final ArrayList<HomePageActsModel> reportsList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reports_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText(R.string.home_reports_title);

        // onViewCreated runs again each time the view is recreated while this field survives, so
        // without the clear the rows would be added a second time.
        reportsList.clear();
        // The one-element array holds the same permission string that openReport checks for this
        // row.
        reportsList.add(new HomePageActsModel(getString(R.string.schoolActivityLog), R.drawable.ic_history_no_bg, new String[]{getString(R.string.History)}, 0));
        reportsList.add(new HomePageActsModel(getString(R.string.childActivityLog), R.drawable.ic_daily_reports_no_bg, new String[]{getString(R.string.ChildDailyReport)}, 0));
        // The outbox row has no permission string, which matches openReport's default branch
        // opening it unchecked.
        reportsList.add(new HomePageActsModel(getString(R.string.outbox), R.drawable.ic_outbox_no_bg, new String[]{}, 0));

        RecyclerView reportsView = view.findViewById(R.id.reports_view);
        reportsView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 1 is DividerItemDecoration.VERTICAL, which draws a divider between stacked rows.
        reportsView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        reportsView.setAdapter(new SelectGalleryOptionsAdapter(getActivity(), reportsList, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openReport(position);
            }
        }));
    }

    private void openReport(int position) {
        // Every branch needs the host activity, so a click that arrives after the fragment has
        // detached is ignored.
        if (getActivity() == null) {
            return;
        }
        MainActivity main = (MainActivity) getActivity();
        switch (position) {
            case 0:
                if (main.hasPermission(getString(R.string.History))) {
                    // The event is tracked only when the screen actually opens, never when the
                    // popup is shown.
                    AppController.getInstance().trackEvent("History");
                    main.replaceFragment(new SchActLogSummaryFrag());
                } else
                    main.setpopUp(getString(R.string.History));
                break;
            case 1:
                if (main.hasPermission(getString(R.string.ChildDailyReport))) {
                    AppController.getInstance().trackEvent("Child's Daily Report");
                    main.replaceFragment(new DialyReportSelChildParentFrag());
                } else
                    main.setpopUp(getString(R.string.ChildDailyReport));
                break;
            // Any position other than 0 or 1 opens the outbox; with three rows, that is only
            // position 2.
            default:
                main.replaceFragment(new OutboxFragment());
                break;
        }
    }
}
