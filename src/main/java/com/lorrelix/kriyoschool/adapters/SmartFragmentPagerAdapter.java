/*
 * Extends FragmentPagerAdapter to remember which fragments are currently attached and which one is
 * primary. instantiateItem and destroyItem keep a position-keyed SparseArray in step with the
 * pager, so getInstantiatedFragments returns a live fragment or null. setPrimaryItem stores the
 * primary fragment and then calls each registered PrimaryFragmentListener. Subclasses still supply
 * getItem and getCount.
 */
package com.lorrelix.kriyoschool.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SmartFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Returns null until the pager has called setPrimaryItem at least once.
     */
    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    private Fragment primaryFragment;
    /**
     * Keys are page positions; a page is present only between its instantiateItem and destroyItem
     * calls.
     */
    private final SparseArray<Fragment> instantiatedFragments;
    /**
     * Created lazily on the first add, so every method that reads it checks for null first.
     */
    private List<PrimaryFragmentListener> primaryFragmentListeners;

    public interface PrimaryFragmentListener {
        void onPrimaryFragmentChanged(int position, Fragment fragment);
    }

    protected SmartFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        instantiatedFragments = new SparseArray<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment already held by the FragmentManager instead of a new one, so
        // storing its return value keeps the map pointing at the instance actually attached.
        Fragment instantiatedFragment = (Fragment) super.instantiateItem(container, position);
        instantiatedFragments.put(position, instantiatedFragment);

        return instantiatedFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        instantiatedFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Stored before dispatch so that a listener calling getPrimaryFragment sees the new page.
        this.primaryFragment = (Fragment) object;
        // Listeners run on every setPrimaryItem call with no check for a change of page, so they
        // can be told about the same position more than once.
        dispatchSetPrimaryItem(position, object);
    }

    public void addPrimaryFragmentListener(PrimaryFragmentListener listener) {
        if (this.primaryFragmentListeners == null) {
            this.primaryFragmentListeners = new ArrayList<>();
        }
        this.primaryFragmentListeners.add(listener);
    }

    public void removePrimaryFragmentListener(PrimaryFragmentListener listener) {
        if (this.primaryFragmentListeners != null) {
            this.primaryFragmentListeners.remove(listener);
        }
    }

    public void clearPrimaryFragmentListener() {
        if (this.primaryFragmentListeners != null) {
            this.primaryFragmentListeners.clear();
        }
    }

    private void dispatchSetPrimaryItem(int position, Object object) {
        if (this.primaryFragmentListeners != null) {
            // Null entries added through addPrimaryFragmentListener are skipped.
            for (int idx = 0; idx < primaryFragmentListeners.size(); idx++) {
                PrimaryFragmentListener listener = primaryFragmentListeners.get(idx);
                if (listener != null) {
                    listener.onPrimaryFragmentChanged(position, (Fragment) object);
                }
            }
        }
    }

    public Fragment getInstantiatedFragments(int position) {
        // SparseArray.get yields null for a position that is not currently instantiated.
        return instantiatedFragments.get(position);
    }
}
