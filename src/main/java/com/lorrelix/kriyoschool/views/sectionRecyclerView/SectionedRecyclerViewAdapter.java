package com.lorrelix.kriyoschool.views.sectionRecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A RecyclerView adapter made of {@link Section}s shown one after another in the order they were
 * added. Every added section gets its own three view types (header, footer, item), so holders
 * of one section are never handed to another.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are offsets added to a section's base. Every base is a multiple of VIEW_TYPE_QTY, so
     * viewType % 3 gives the kind and viewType - kind gives the base.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    public static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_QTY = 3;

    private final List<Section> sections = new ArrayList<>();
    /**
     * Keyed by the Section object itself, through its equals and hashCode.
     */
    private final Map<Section, Integer> viewTypeBases = new HashMap<>();
    private final Map<Integer, Section> sectionsByBase = new HashMap<>();
    /**
     * Never reset, even by removeAllSections, so a new section never reuses the view types of a
     * removed one and never gets its pooled holders.
     */
    private int nextViewTypeBase = 0;

    /**
     * Adds a section at the end and returns the tag made for it.
     */
    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(sections.size(), tag, section);
        return tag;
    }

    /**
     * Adds a section at the given place in the list. The tag names the section for the caller;
     * the adapter keeps sections by place.
     */
    public void addSection(int index, String tag, Section section) {
        // Out-of-range places are clamped. With 2 sections, index -1 inserts at 0 and index 99
        // inserts at 2.
        int at = Math.max(0, Math.min(index, sections.size()));
        sections.add(at, section);
        int base = nextViewTypeBase;
        // The third section added gets base 6 and view types 6, 7 and 8, wherever in the list it
        // is placed.
        nextViewTypeBase += VIEW_TYPE_QTY;
        viewTypeBases.put(section, base);
        sectionsByBase.put(base, section);
    }

    public void removeAllSections() {
        sections.clear();
        viewTypeBases.clear();
        sectionsByBase.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Section section : sections) {
            int total = section.getSectionItemsTotal();
            // A linear walk over the sections; it is repeated for every row asked.
            if (position < start + total) {
                int base = viewTypeBases.get(section);
                int local = position - start;
                if (section.hasHeader() && local == 0) {
                    return base + VIEW_TYPE_HEADER;
                }
                // The header is tested first. So a section with a header, a footer and no items
                // (total 2) gives header at local 0 and footer at local 1.
                if (section.hasFooter() && local == total - 1) {
                    return base + VIEW_TYPE_FOOTER;
                }
                return base + VIEW_TYPE_ITEM;
            }
            start += total;
        }
        // Positions past the last row, and negative ones, end here.
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /**
     * What the row at this position is: {@link #VIEW_TYPE_HEADER}, {@link #VIEW_TYPE_FOOTER} or
     * {@link #VIEW_TYPE_ITEM}.
     */
    public int getSectionItemViewType(int position) {
        // For example, view type 7 is base 6 plus 1, which is a footer.
        return getItemViewType(position) % VIEW_TYPE_QTY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // For example, view type 8 gives kind 2 (item) and base 6.
        int kind = viewType % VIEW_TYPE_QTY;
        Section section = sectionsByBase.get(viewType - kind);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (kind) {
            case VIEW_TYPE_HEADER: {
                // Only reached for sections with a header, so the header layout is not null here.
                View view = inflater.inflate(section.headerResourceId, parent, false);
                return section.getHeaderViewHolder(view);
            }
            case VIEW_TYPE_FOOTER: {
                View view = inflater.inflate(section.footerResourceId, parent, false);
                return section.getFooterViewHolder(view);
            }
            default: {
                View view = inflater.inflate(section.itemResourceId, parent, false);
                return section.getItemViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int local = position - start;
                if (section.hasHeader() && local == 0) {
                    section.onBindHeaderViewHolder(holder);
                } else if (section.hasFooter() && local == total - 1) {
                    section.onBindFooterViewHolder(holder);
                } else {
                    // Item positions count from 0 within the section's content, header excluded;
                    // local 3 in a section with a header is item 2.
                    section.onBindItemViewHolder(holder, local - (section.hasHeader() ? 1 : 0));
                }
                return;
            }
            start += total;
        }
    }
}
