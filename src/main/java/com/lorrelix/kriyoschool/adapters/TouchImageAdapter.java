/*
 * Feeds a ViewPager with zoomable image pages, built either from one image address or from a list
 * of them. Each page is a TouchImageView created in code, filled through AppController with a
 * placeholder, and added full size to the pager. A tap on any page is passed to the listener.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.views.TouchImageView;

import java.util.ArrayList;

public class TouchImageAdapter extends PagerAdapter {

    private static final String TAG = "TouchImageAdapter";
    ArrayList<String> images;
    Context context;
    /**
     * Set only by the single-address constructor. When it is non-null it takes priority over
     * images in both getCount and instantiateItem.
     */
    String url;
    OnItemClickListener onItemClickListener;

    /**
     * Constructor of the class
     */
    public TouchImageAdapter(String url, Context context, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.url = url;
        this.context = context;

    }


    public TouchImageAdapter(ArrayList<String> url, Context context, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.images = url;
        this.context = context;

    }

    @Override
    public int getCount() {

        // Worked cases: single-address mode gives 1 page, a list of 3 gives 3 pages, and neither
        // source gives 0 pages.
        if (url != null) {
            return 1;
        } else if (images != null) {
            return images.size();
        } else {
            return 0;
        }

    }


    @Override
    public View instantiateItem(ViewGroup container, int position) {
        TouchImageView img = new TouchImageView(container.getContext());

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so a non-null listener must be
                // supplied for taps to work.
                onItemClickListener.onItemClick(v);
            }
        });
        // FIT_XY stretches the image to the page bounds without keeping its aspect ratio.
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setAdjustViewBounds(true);

        if (url != null) {
            AppController.getInstance().setImage(url, R.drawable.placeholder, img);
        } else if (images != null) {

            // A null entry in the list still creates a page, but with no image request, so that
            // page stays blank.
            if (images.get(position) != null) {
                String img_url = images.get(position);

                AppController.getInstance().setImage(img_url, R.drawable.placeholder, img);
            }
        }


        // The view itself is returned as the page key, which is why isViewFromObject compares by
        // identity and destroyItem can remove the key directly as a View.
        container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    public interface OnItemClickListener {
        void onItemClick(View view);


    }


}
