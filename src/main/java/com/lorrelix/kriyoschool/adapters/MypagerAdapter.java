package com.lorrelix.kriyoschool.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorrelix.kriyoschool.models.PagerItem;

import java.util.ArrayList;

/**
 * Pages of a tabbed screen, one PagerItem (title and fragment) per tab. The list is the caller's
 * own, so pages added to it show after notifyDataSetChanged.
 */
public class MypagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<PagerItem> pagerItems;

    public MypagerAdapter(FragmentManager fm, ArrayList<PagerItem> pagerItems) {
        super(fm);
        this.pagerItems = pagerItems;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each call hands back the fragment held in the item, so the same instance serves the page
        // every time it is built.
        return pagerItems.get(position).getFragment();
    }

    @Override
    public int getCount() {
        // Reads the live list, so the page count follows what the caller adds.
        return pagerItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pagerItems.get(position).getTitle();
    }
}
