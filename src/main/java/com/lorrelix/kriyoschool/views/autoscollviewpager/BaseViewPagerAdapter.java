package com.lorrelix.kriyoschool.views.autoscollviewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages for {@link AutoScrollViewPager}: each page is the given layout, filled by loadContent
 * with its item. A tap on a page reports the page's position and item.
 */
public abstract class BaseViewPagerAdapter<T> extends PagerAdapter {

    public interface OnAutoViewPagerItemClickListener {
        /**
         * The item arrives as Object, since the adapter may hold items of another type than T.
         */
        void onItemClick(int position, Object object);
    }

    private final Context context;
    private final int layoutId;
    private final OnAutoViewPagerItemClickListener listener;
    private final List<T> items = new ArrayList<>();

    public BaseViewPagerAdapter(Context context, int layoutId, OnAutoViewPagerItemClickListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    /**
     * Binds one page's view to its item.
     */
    public abstract void loadContent(View view, int position, Object object);

    /**
     * Sets a caption for the given item; for pages that carry one.
     */
    public abstract void setSubTitle(TextView textView, int position, Object object);

    /**
     * Shows the given items, in place of the ones shown so far. The items may be of another type
     * than the adapter is declared with (the home screen's String-typed pager holds its demo
     * models): pages hand them to loadContent as Object.
     */
    @SuppressWarnings("unchecked")
    public void add(List<?> newItems) {
        items.clear();
        if (newItems != null) {
            // Nothing is checked at this cast. Items reach loadContent and the click listener as
            // Object.
            items.addAll((List<T>) newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(layoutId, container, false);
        // The position and item are captured when the page is made, and a tap reports those until
        // the page is rebuilt.
        final T item = items.get(position);
        loadContent(view, position, item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
        // The page view itself is the key object, which is what isViewFromObject and destroyItem
        // rely on.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt after add() so they show the new items.
        return POSITION_NONE;
    }
}
