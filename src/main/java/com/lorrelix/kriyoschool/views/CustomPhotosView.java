/*
 * Shows a list of image URLs as thumbnails: one URL fills a single large tile, and two or more
 * fill up to four small tiles, with a "+N" badge when more than four are given. setImages sets the
 * visibility of each tile as it loops over the list and loads thumbnails through AppController.
 * When clickType is 1, a tap opens ImageExtractFragment in the hosting MainActivity with either
 * the single URL or the whole list. init inflates the layout and looks up the tiles once, so
 * setImages can be called again on the same view.
 */
package com.lorrelix.kriyoschool.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.ImageExtractFragment;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class CustomPhotosView extends RelativeLayout {
    private Context mContext;
    protected LayoutInflater mInflater;
    private RoundRectCornerImageView imageView1;
    private RoundRectCornerImageView imageView2;
    private RoundRectCornerImageView imageView3;
    private RoundRectCornerImageView imageView4;
    LinearLayout layPhoto;
    LinearLayout layPhoto1;
    RoundRectCornerImageView single;
    private View textPhotocount;
    private TextView photoText;
    private FrameLayout textPhotoLay;
    private ImageView videoPlay;

    public CustomPhotosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomPhotosView(Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.custom_photos_view_lay, this, true);
        initializeView();
    }

    private void initializeView() {
        single = (RoundRectCornerImageView) findViewById(R.id.photo_single);
        imageView1 = (RoundRectCornerImageView) findViewById(R.id.imageview1);
        imageView2 = (RoundRectCornerImageView) findViewById(R.id.imageview2);
        imageView3 = (RoundRectCornerImageView) findViewById(R.id.imageview3);
        textPhotocount = findViewById(R.id.textPhotocount);
        photoText = (TextView) findViewById(R.id.photoText);
        imageView4 = (RoundRectCornerImageView) findViewById(R.id.imageview4);
        layPhoto = (LinearLayout) findViewById(R.id.layPhoto);
        layPhoto1 = (LinearLayout) findViewById(R.id.input_layout_phone);
        videoPlay = (ImageView) findViewById(R.id.video_play);
        textPhotoLay = (FrameLayout) findViewById(R.id.text_photo_lay);
    }

    /**
     * Example with 6 URLs: i=0..3 load tiles 1 to 4, i=3 hides the badge, and i=4 loads the fifth
     * URL into tile 4, sets the badge to "+2" and breaks, so the sixth URL is never read. An empty
     * list takes the multi-image branch, where the loop never runs, so only the video icon is
     * hidden and the earlier tiles stay as they were.
     */
    public void setImages(ArrayList<String> item, int clickType) {

        String image;

        videoPlay.setVisibility(GONE);

        // A single image is requested at 240x240, while grid tiles use 120x120.
        if (item.size() == 1) {
            layPhoto.setVisibility(GONE);
            layPhoto1.setVisibility(GONE);
            image = item.get(0);
            AppController.getInstance().setImageThumNailSquare(image, R.drawable.placeholder, single,
                    240, 240);
            single.setVisibility(VISIBLE);
            if(clickType == 1) {
                setImageClick(single, item.get(0));
            }
        } else {
            // These steps repeat on every pass; they only take effect the first time, and with
            // clickType 1 the same listener is re-attached.
            for (int i = 0; i < item.size(); i++) {
                single.setVisibility(GONE);
                layPhoto.setVisibility(VISIBLE);
                if(clickType == 1) {
                    setImageClick(layPhoto, item);
                }
                // Each branch hides the tiles past the current index, so the state left by the
                // last branch to run decides the layout; with 2 URLs, tiles 3 and 4 and layPhoto1
                // end up hidden.
                if (i == 0) {
                    layPhoto1.setVisibility(GONE);
                    image = item.get(i);
                    AppController.getInstance().setImageThumNailSquare(image, R.drawable.placeholder, imageView1,
                            120, 120);
                    imageView2.setVisibility(GONE);
                    imageView3.setVisibility(GONE);
                    imageView4.setVisibility(GONE);
                } else if (i == 1) {
                    layPhoto1.setVisibility(GONE);
                    imageView2.setVisibility(VISIBLE);
                    imageView3.setVisibility(GONE);
                    imageView4.setVisibility(GONE);
                    image = item.get(i);
                    AppController.getInstance().setImageThumNailSquare(image, R.drawable.placeholder, imageView2,
                            120, 120);
                } else if (i == 2) {
                    layPhoto1.setVisibility(VISIBLE);
                    imageView2.setVisibility(VISIBLE);
                    imageView3.setVisibility(VISIBLE);
                    // INVISIBLE, not GONE, keeps the empty fourth slot's space in the layout.
                    imageView4.setVisibility(View.INVISIBLE);
                    textPhotoLay.setVisibility(GONE);
                    image = item.get(i);
                    AppController.getInstance().setImageThumNailSquare(image, R.drawable.placeholder, imageView3,
                            120, 120);
                } else if (i >= 3) {
                    layPhoto1.setVisibility(VISIBLE);
                    imageView2.setVisibility(VISIBLE);
                    imageView3.setVisibility(VISIBLE);
                    imageView4.setVisibility(VISIBLE);
                    image = item.get(i);
                    AppController.getInstance().setImageThumNailSquare(image, R.drawable.placeholder, imageView4,
                            120, 120);
                    // With exactly four URLs the badge stays hidden; i passes 3 only when there
                    // are more than four URLs, so the size check below holds whenever it runs.
                    if (i == 3) {
                        textPhotoLay.setVisibility(GONE);
                    } else {
                        // more than four images: show the remaining count over the last tile
                        if (item.size() > 4) {
                            textPhotoLay.setVisibility(VISIBLE);
                            // For example, 7 URLs give "+3".
                            photoText.setText("+" + String.valueOf(item.size() - 4));
                            photoText.setVisibility(VISIBLE);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * mContext must be a MainActivity for the cast on tap to succeed; the URL is passed under the
     * key "image".
     */
    public void setImageClick(ImageView v, final String url) {
        v.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ImageExtractFragment pgFragment = new ImageExtractFragment();
                Bundle bundle = new Bundle();
                bundle.putString("image",url) ;
                pgFragment.setArguments(bundle);
                ((MainActivity) mContext).replaceFragment(pgFragment);
            }
        });
    }

    /**
     * The list variant passes all URLs under the key "images", which is the key CustomPhotosView2
     * also uses.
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
