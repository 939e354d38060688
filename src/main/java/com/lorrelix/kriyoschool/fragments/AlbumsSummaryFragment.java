package com.lorrelix.kriyoschool.fragments;

/**
 * The "Albums" screen that Home and All-features open: the school's albums, as listed and created
 * by GallerySummaryFragment.
 */
public class AlbumsSummaryFragment extends GallerySummaryFragment {
}
