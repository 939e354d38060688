/*
 * Backs a monthly album list in which position 0 is always a header and positions 1..n map to
 * albumsList entries 0..n-1. The header shows the selected month and year, an empty-state panel
 * when the list is empty, and previous/next controls that compute the neighbouring month with a
 * Calendar. Those controls hand the result to the AlbumsClickListener and do not change the
 * adapter themselves. The caller is expected to reload and push the new state back through one of
 * the setData overloads. Item rows show a cover image loaded by Glide, or the title's first letter
 * when there is no image, along with the photo count and a shared or not-shared label.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.listener.AlbumsClickListener;
import com.lorrelix.kriyoschool.models.AlbumSummaryModel;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    private ArrayList<AlbumSummaryModel> albumsList;
    private AlbumsClickListener mAlbumClickListener;
    /**
     * Short English month names from DateFormatSymbols, indexed the same way as Calendar.MONTH (0
     * is January), so selMonth must be 0 to 11 when the header is bound.
     */
    private String[] months;
    /**
     * Captured once in the constructor, so the limit on the next button is fixed by the time the
     * adapter was created.
     */
    private int currentYear, currentMonth;
    private int selMonth, selYear;

    private static final int HEADER = 0;
    private static final int ITEM = 1;

    public AlbumsAdapter(Activity context, ArrayList<AlbumSummaryModel> albumsList, AlbumsClickListener listener, int selMonth, int selYear) {
        this.context = context;
        this.albumsList = albumsList;
        this.mAlbumClickListener = listener;
        this.selMonth = selMonth;
        this.selYear = selYear;
        months = new DateFormatSymbols(Locale.ENGLISH).getShortMonths();
        final Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == HEADER) {
            View view = inflater.inflate(R.layout.albums_summary_header, parent, false);
            return new HeaderHolder(view);
        } else {
            View view = inflater.inflate(R.layout.gallery_summary_item, parent, false);
            return new ItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // Example: selMonth 0 shows the short January name; a value outside 0 to 11 would
            // throw when the header binds.
            headerHolder.selMonthTxt.setText(months[selMonth]);
            headerHolder.selYearTxt.setText(" " + String.valueOf(selYear));
            // The header is always present, so an empty list still shows a single header row, with
            // the empty-state panel turned on.
            if (albumsList.size() > 0) {
                headerHolder.emptyContentLay.setVisibility(View.GONE);
            } else {
                headerHolder.emptyContentLay.setVisibility(View.VISIBLE);
            }
            // The next control is active only for a month before the creation-time month. Example
            // with currentMonth 4 in currentYear: selMonth 3 of that year is active; selMonth 4 or
            // any later year is dimmed to 0.4 and made unclickable.
            if (selYear <= currentYear) {
                if (selYear != currentYear) {
                    headerHolder.imgNext.setAlpha(1.0f);
                    headerHolder.btnNextMonth.setClickable(true);
                } else if (selMonth < currentMonth) {
                    headerHolder.imgNext.setAlpha(1.0f);
                    headerHolder.btnNextMonth.setClickable(true);
                } else {
                    headerHolder.imgNext.setAlpha(0.4f);
                    headerHolder.btnNextMonth.setClickable(false);
                }
            } else {
                headerHolder.imgNext.setAlpha(0.4f);
                headerHolder.btnNextMonth.setClickable(false);
            }
        } else {
            // Subtracts one to skip the header row, so adapter position 1 binds albumsList.get(0).
            AlbumSummaryModel data = albumsList.get(position - 1);
            ItemHolder itemHolder = (ItemHolder) holder;
            // Resets the letter view first because holders are recycled; it is switched back on
            // only when this album has no picture.
            itemHolder.albumText.setVisibility(View.GONE);
            setImage(data.getFolderPic(), itemHolder.albumImage);
            if (data.getFolderPic() == null || data.getFolderPic().isEmpty()) {
                itemHolder.albumText.setVisibility(View.VISIBLE);
                // An empty folder title shows no letter.
                itemHolder.albumText.setText(data.getFolderTitle().isEmpty() ? "" : String.valueOf(data.getFolderTitle().charAt(0)));
            }
            itemHolder.albumName.setText(data.getFolderTitle());
            itemHolder.albumCount.setText(String.valueOf(data.getAttachmentsCount()) + " photos");
            // Any positive programs count labels the album Shared in green; zero or less shows Not
            // Shared in pink.
            if (data.getProgramsCount() > 0) {
                itemHolder.isAlbumShared.setText("Shared");
                itemHolder.isAlbumShared.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.food_green)));
            } else {
                itemHolder.isAlbumShared.setText("Not Shared");
                itemHolder.isAlbumShared.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.home_pink_color)));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header row.
        return albumsList.size() + 1;
    }

    /**
     * Replaces the list and the selected month and year, then redraws every row, because both the
     * item count and the header may change.
     */
    public void setData(ArrayList<AlbumSummaryModel> albumsList, int stSelMonthVal, int selYearVal) {
        this.albumsList = albumsList;
        this.selMonth = stSelMonthVal;
        this.selYear = selYearVal;
        notifyDataSetChanged();
    }

    /**
     * Changes only the header's month and year and redraws just position 0; the album rows keep
     * their current data.
     */
    public void setData(int stSelMonthVal, int selYearVal) {
        this.selMonth = stSelMonthVal;
        this.selYear = selYearVal;
        notifyItemChanged(0);
    }

    public void setImage(String image, ImageView view) {
        // Disables the disk cache and allows 30000 ms per request, so each bind fetches the image
        // again from its source.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).timeout(30000);
        Glide.with(context.getApplicationContext()).load(image).placeholder(R.drawable.photos_background).apply(requestOptions).listener(new RequestListener<Drawable>() {
            // Both callbacks return false, which lets Glide go on and set the loaded image, or its
            // error handling, on the view as usual.
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is an album item.
        if (position == 0) {
            return HEADER;
        } else {
            return ITEM;
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout btnPreMonth, btnNextMonth, monthSelLay, emptyContentLay;
        private ImageView imgPre, imgNext;
        private TextView defaultText1, dafaultText2;
        private TextView selMonthTxt, selYearTxt;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            btnPreMonth = (LinearLayout) itemView.findViewById(R.id.btn_previous);
            btnNextMonth = (LinearLayout) itemView.findViewById(R.id.btn_next);
            imgPre = (ImageView) itemView.findViewById(R.id.img_pre);
            imgNext = (ImageView) itemView.findViewById(R.id.img_next);
            monthSelLay = (LinearLayout) itemView.findViewById(R.id.month_sel_lay);
            emptyContentLay = (LinearLayout) itemView.findViewById(R.id.empty_content_lay);
            defaultText1 = (TextView) itemView.findViewById(R.id.text_1);
            dafaultText2 = (TextView) itemView.findViewById(R.id.text_2);
            selMonthTxt = (TextView) itemView.findViewById(R.id.sel_month_label);
            selYearTxt = (TextView) itemView.findViewById(R.id.sel_year_val);
            defaultText1.setText("Albums are yet to be added!");
            // Html.fromHtml colours the '+' sign using the inline font tag.
            dafaultText2.setText(Html.fromHtml("To add albums click <font color='#48cfae'>'+'</font> button in the bottom right corner."));
            btnPreMonth.setOnClickListener(this);
            btnNextMonth.setOnClickListener(this);
            monthSelLay.setOnClickListener(this);
        }

        /**
         * Does nothing for the previous and next controls unless the alpha test passes. The month
         * picker control always calls onOpenMonthYearPopup.
         */
        @Override
        public void onClick(View v) {
            int what = v.getId();
            if (what == R.id.btn_next) {
                if (btnNextMonth.getAlpha() == 1.0f) {
                    final Calendar c = Calendar.getInstance();
                    // start from the first day so the month shift never rolls over
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    c.set(Calendar.YEAR, selYear);
                    // A lenient Calendar normalises month 12 into the next year. For example,
                    // selMonth 11 of year Y yields month 0 of year Y+1, and that pair is what gets
                    // reported.
                    c.set(Calendar.MONTH, selMonth + 1);
                    mAlbumClickListener.onMonthSelected(c.get(Calendar.MONTH), c.get(Calendar.YEAR));
                }
            } else if (what == R.id.btn_previous) {
                if (btnPreMonth.getAlpha() == 1.0f) {
                    final Calendar c = Calendar.getInstance();
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    c.set(Calendar.YEAR, selYear);
                    // Month -1 normalises back into the previous year. For example, selMonth 0 of
                    // year Y yields month 11 of year Y-1.
                    c.set(Calendar.MONTH, selMonth - 1);
                    mAlbumClickListener.onMonthSelected(c.get(Calendar.MONTH), c.get(Calendar.YEAR));
                }
            } else if (what == R.id.month_sel_lay) {
                mAlbumClickListener.onOpenMonthYearPopup();
            }
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumImage;
        private TextView albumText;
        private TextView albumName;
        private TextView albumCount;
        private TextView isAlbumShared;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.galleryImage);
            albumText = itemView.findViewById(R.id.galleryText);
            albumName = itemView.findViewById(R.id.gallery_title);
            albumCount = itemView.findViewById(R.id.gallery_count);
            isAlbumShared = (TextView) itemView.findViewById(R.id.is_shared_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Values of 0 or below cover both the header and RecyclerView's NO_POSITION (-1), so
            // only real album rows reach the listener, with the index shifted down by one.
            if (getBindingAdapterPosition() > 0) {
                if (mAlbumClickListener != null)
                    mAlbumClickListener.OnAlbumItemClicked(albumsList.get(getBindingAdapterPosition() - 1));
            }
        }
    }
}
