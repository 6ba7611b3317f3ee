package com.squareup.picasso;

/**
 * The app's own helper, placed in Picasso's package because Picasso keeps its memory cache
 * package-private. Used after a language change, so images decoded for the old configuration are
 * loaded again.
 */
public class PicassoTools {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
