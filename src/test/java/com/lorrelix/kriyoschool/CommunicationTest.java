package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.SMSContactsFragment;
import com.lorrelix.kriyoschool.fragments.SmsSelChildrenChildFrag;
import com.lorrelix.kriyoschool.fragments.SmsSelChildrenParentFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs F1, F2, G1-G5: notices, calendar, parent notes, staff conversations, SMS, notification history. */
public class CommunicationTest extends AppTestBase {

    // ---- G4 SMS or email to parents ----

    @Test
    public void smsToParentsOpensTheMessagingAppWithTheirNumbers() {
        MainActivity main = signIn();
        SmsSelChildrenParentFrag programs = new SmsSelChildrenParentFrag();
        open(main, programs);
        ViewPager pager = programs.getView().findViewById(R.id.viewpager);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        pager.setCurrentItem(pageOf(pager, "Playgroup"));
        SmsSelChildrenChildFrag playgroup = (SmsSelChildrenChildFrag) page(programs, "Playgroup");
        RecyclerView grid = playgroup.getView().findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);

        playgroup.getView().findViewById(R.id.all_fab).performClick();
        playgroup.getView().findViewById(R.id.done_btn).performClick();
        idleUntil(() -> current(main) instanceof SMSContactsFragment);
        menuAction(main, R.id.menu_sms).performClick();

        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        String numbers = sms.getData().getSchemeSpecificPart();
        assertTrue(numbers, numbers.contains("9811111111") && numbers.contains("9822222222"));
    }

    @Test
    public void smsWithNoChildSelectedShowsTheAlert() {
        MainActivity main = signIn();
        SmsSelChildrenParentFrag programs = new SmsSelChildrenParentFrag();
        open(main, programs);
        ViewPager pager = programs.getView().findViewById(R.id.viewpager);
        idleUntil(() -> pager.getAdapter() != null && page(programs, pager.getAdapter().getPageTitle(0).toString()) != null);
        page(programs, pager.getAdapter().getPageTitle(0).toString()).getView().findViewById(R.id.done_btn).performClick();
        idleUntil(() -> current(main) instanceof SMSContactsFragment);
        menuAction(main, R.id.menu_sms).performClick();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    // ---- helpers ----

    private static Fragment current(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static int pageOf(ViewPager pager, String title) {
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.equals(pager.getAdapter().getPageTitle(i).toString())) return i;
        }
        throw new AssertionError("no tab " + title);
    }

    /** The tab page of a program, once its view exists. */
    private static Fragment page(Fragment tabs, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments() != null && title.equals(
                    f.getArguments().getString("TAB_TITLE", f.getArguments().getString("section_title")))) {
                return f;
            }
        }
        return null;
    }

    /** The action view of a toolbar menu item that the screen on top shows. */
    private static View menuAction(MainActivity main, int id) {
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = main.toolbar.getMenu().findItem(id);
        assertTrue(item.isVisible());
        return item.getActionView();
    }

    /** Taps a RecyclerView row the way a finger does (the app's RecyclerTouchListener reads touches). */
    static void tapRow(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
