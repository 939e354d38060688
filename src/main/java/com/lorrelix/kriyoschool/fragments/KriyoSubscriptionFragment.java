package com.lorrelix.kriyoschool.fragments;

/**
 * The subscription screen the Home keys "Kriyo Subscription", "Package", "subscribe", "renew" and
 * "Kriyo Account", the package banner and the Free-package video lock open: the school's Kriyo
 * account (package, slots, expiry, bills) with its upgrade, add-slots, renewal and Prime actions,
 * which PackageDetailsFragment shows under the "Kriyo Account" title.
 */
public class KriyoSubscriptionFragment extends PackageDetailsFragment {
}
