package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
import com.lorrelix.kriyoschool.fragments.BillingAndPaymentFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Billing: invoices, payments, refunds, fee templates and expenses (jobs H1-H8). */
public class BillingTest extends AppTestBase {

    // ---- H1 ----

    @Test
    public void browseInvoicesOfAProgram() {
        MainActivity main = signIn();
        open(main, new BillingAndPaymentFragment());
        View root = main.findViewById(android.R.id.content);
        idleUntil(() -> find(root, "Playgroup") != null);
        find(root, "Playgroup").performClick();
        idleUntil(() -> rows(main) != null && rows(main).getAdapter().getItemCount() == 4);
        View page = page(main);
        // Playgroup: 5000 paid, 5000 due, 1000 of 3000 paid, 1500 waiting for approval: 14,500 in all
        assertEquals("14,500", text(page, R.id.tx_total_amount_val));
        assertEquals("2", text(page, R.id.tx_st_count_val));
    }

    // ---- helpers ----

    /** The invoice list tab on show. */
    private static View page(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        BillingAndPaymentFragment billing = current(main);
        Fragment page = ((MypagerAdapter) billing.viewPager.getAdapter()).getItem(billing.viewPager.getCurrentItem());
        return page.getView();
    }

    private static RecyclerView rows(MainActivity main) {
        View page = page(main);
        return page == null ? null : page.findViewById(R.id.invoices_view);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T current(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** The first TextView under root showing exactly this text, or null. */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void layout(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /** A finger tap on a list row (the app's lists take taps through RecyclerTouchListener). */
    private static void tapRow(RecyclerView list, int position) {
        layout(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
