package com.lorrelix.kriyoschool.models;

import androidx.fragment.app.Fragment;

/**
 * A tab of a view pager: its title and the fragment it shows.
 */
public class PagerItem {

    private String title;
    private Fragment fragment;

    /**
     * Keeps the given fragment instance. getFragment returns that same object, not a new one.
     */
    public PagerItem(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
