package com.lorrelix.kriyoschool.adapters;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A pager adapter type. RouteFragment declares a field of it and never sets it; the screen's pages
 * go through MypagerAdapter.
 */
public abstract class Viewpaad extends PagerAdapter {
}
