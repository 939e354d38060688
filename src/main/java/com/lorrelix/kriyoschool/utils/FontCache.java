package com.lorrelix.kriyoschool.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font from assets once and keeps it. A font that can't be loaded gives null, which
 * leaves the view on its default typeface.
 */
public class FontCache {

    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String fontName, Context context) {
        // The map is not thread-safe, so lookups and inserts share this lock.
        synchronized (fontCache) {
            // This checks containsKey rather than testing the result for null, so a font that
            // failed once is cached as null and never reloaded.
            if (!fontCache.containsKey(fontName)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fontCache.put(fontName, typeface);
            }
            return fontCache.get(fontName);
        }
    }
}
