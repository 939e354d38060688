package com.lorrelix.kriyoschool.views.sectionRecyclerView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One block of rows in a {@link SectionedRecyclerViewAdapter}: an optional header, its items and
 * an optional footer. A section has a header when its parameters name a header layout, and a
 * footer when they name a footer layout, until setHasFooter says otherwise.
 */
public abstract class Section {

    final int itemResourceId;
    final Integer headerResourceId;
    final Integer footerResourceId;
    private boolean hasHeader;
    private boolean hasFooter;

    public Section(SectionParameters parameters) {
        this.itemResourceId = parameters.itemResourceId;
        this.headerResourceId = parameters.headerResourceId;
        this.footerResourceId = parameters.footerResourceId;
        // The header is fixed at construction, since there is no setter for it.
        this.hasHeader = headerResourceId != null;
        this.hasFooter = footerResourceId != null;
    }

    public final boolean hasHeader() {
        return hasHeader;
    }

    public final boolean hasFooter() {
        return hasFooter;
    }

    /**
     * Shows or hides the footer; it needs a footer layout in the parameters to show.
     */
    public final void setHasFooter(boolean hasFooter) {
        // Asking for a footer with no footer layout leaves hasFooter false, so the adapter never
        // inflates a null layout.
        this.hasFooter = hasFooter && footerResourceId != null;
    }

    /**
     * Rows this section takes, header and footer included.
     */
    final int getSectionItemsTotal() {
        // For example, a header, 4 items and a footer make 6 rows; with no content and neither
        // header nor footer, the section takes no rows.
        return (hasHeader ? 1 : 0) + getContentItemsTotal() + (hasFooter ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * The default header and footer holders are plain and bind nothing; override these to fill
     * them.
     */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }
}
