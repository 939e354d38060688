/*
 * A compact strip of up to three thumbnails, with a "+N" badge when more than three URLs are
 * given. setImages walks the list, reveals one tile for each URL, and loads it through
 * AppController; the first tile is requested at 75x75 and the others at 120x120. With clickType 1,
 * tapping the strip opens ImageExtractFragment in MainActivity with the whole URL list.
 */
package com.lorrelix.kriyoschool.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.ImageExtractFragment;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class CustomPhotosView2 extends RelativeLayout {
    protected LayoutInflater mInflater;
    private Context mContext;
    private RoundRectCornerImageView imageView1;
    private RoundRectCornerImageView imageView2;
    private RoundRectCornerImageView imageView3;
    private View textPhotocount;
    private TextView photoText;
    private FrameLayout textPhotoLay;
    private LinearLayout customPhotoLay;

    public CustomPhotosView2(Context context) {
        super(context);
        init(context);
    }

    public CustomPhotosView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.custom_photos_view_lay2, this, true);
        initializeView();
    }

    private void initializeView() {
        imageView1 = (RoundRectCornerImageView) findViewById(R.id.image1);
        imageView2 = (RoundRectCornerImageView) findViewById(R.id.image2);
        imageView3 = (RoundRectCornerImageView) findViewById(R.id.image3);
        textPhotocount = findViewById(R.id.textPhotocount);
        photoText = (TextView) findViewById(R.id.photoText);
        textPhotoLay = (FrameLayout) findViewById(R.id.text_photo_lay);
        customPhotoLay = (LinearLayout) findViewById(R.id.custom_photo_lay);

    }

    /**
     * Example with 5 URLs: i=0 shows tile 1 and hides the rest, i=1 and i=2 reveal tiles 2 and 3,
     * then i=3 sets the badge to "+2" and breaks. With an empty list the loop never runs and all
     * visibility is left as it was.
     */
    public void setImages(ArrayList<String> item, int clickType) {

        String image;

        for (int i = 0; i < item.size(); i++) {
            if(clickType == 1) {
                setImageClick(customPhotoLay, item);
            }
            // Resetting tiles 2 and 3 and the badge here stops a reused view from keeping tiles
            // from a longer earlier list.
            if (i == 0) {
                image = item.get(i);
                AppController.getInstance().setImageThumNailSquare(image, R.drawable.placeholder, imageView1,
                        75, 75);
                imageView1.setVisibility(VISIBLE);
                imageView2.setVisibility(GONE);
                imageView3.setVisibility(GONE);
                textPhotoLay.setVisibility(GONE);
            } else if (i == 1) {
                imageView2.setVisibility(VISIBLE);
                imageView3.setVisibility(GONE);
                textPhotoLay.setVisibility(GONE);
                image = item.get(i);
                AppController.getInstance().setImageThumNailSquare(image, R.drawable.placeholder, imageView2,
                        120, 120);
            } else if (i == 2) {
                imageView3.setVisibility(VISIBLE);
                textPhotoLay.setVisibility(GONE);
                image = item.get(i);
                AppController.getInstance().setImageThumNailSquare(image, R.drawable.placeholder, imageView3,
                        120, 120);
            } else if (i == 3) {
                // more than three images: show the remaining count
                textPhotoLay.setVisibility(VISIBLE);
                // The count excludes the three shown tiles: size 4 gives "+1".
                photoText.setText("+" + String.valueOf(item.size() - 3));
                photoText.setVisibility(VISIBLE);
                break;
            }
        }
    }

    /**
     * mContext must be a MainActivity for the cast on tap to succeed.
     */
    public void setImageClick(LinearLayout v, final ArrayList<String> url) {
        v.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ImageExtractFragment pgFragment = new ImageExtractFragment();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("images",url) ;
                pgFragment.setArguments(bundle);
                ((MainActivity) mContext).replaceFragment(pgFragment);
            }
        });
    }
}
