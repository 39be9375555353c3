/*
 * Stand-in for the app intro library's font cache (the served AppIntro is built on the old
 * support library): typefaces loaded from the app's assets by path, each loaded once.
 */
package com.github.paolorotolo.appintro.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CustomFontCache {

    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * @return the typeface at the given assets path, or null when there is none
     */
    public static Typeface get(String name, Context context) {
        if (TextUtils.isEmpty(name))
            return null;
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } catch (RuntimeException e) {
                return null;
            }
            cache.put(name, typeface);
        }
        return typeface;
    }
}
