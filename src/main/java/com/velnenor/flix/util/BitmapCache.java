package com.velnenor.flix.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * A simple cache for bitmaps.
 * Uses integers as keys so this works well when working with resources.
 * All bitmaps in the cache are wrapped with {@link SoftReference} objects so
 * the garbage collector can free the memory. However be advised that may cause
 * serious memory churning.
 */
public class BitmapCache {

    /**
     * Shared by all callers. Entries stay in the map after their bitmap is collected; get() then
     * returns null for them.
     */
    private static HashMap<Integer, SoftReference<Bitmap>> sCache = new HashMap<Integer, SoftReference<Bitmap>>();

    /**
     * Loads a bitmap.
     * @param resources The Android resources object.
     * @param resId The id of the resource bitmap.
     * @return The loaded, or cached, bitmap.
     */
    public static Bitmap load(Resources resources, int resId) {
        return load(resources, resId, true);
    }

    /**
     * Loads a bitmap.
     * @param resources The Android resources object.
     * @param resId The id of the resource bitmap.
     * @param cache If true, the loaded bitmap will be put in the cache.
     * @return The loaded, or cached, bitmap.
     */
    public static Bitmap load(Resources resources, int resId, boolean cache) {
        // A cached entry counts only while its soft reference still holds the bitmap.
        Bitmap bitmap = get(resId);
        if (bitmap == null) {
            // Reached on a miss, or when the previous bitmap was collected, so the resource is
            // decoded again.
            bitmap = BitmapFactory.decodeResource(resources, resId);
            if (cache) {
                // If decoding returned null, put() throws here. With cache false, an already
                // cached bitmap is still returned above.
                put(resId, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Gets the bitmap with the specified resource id, if any.
     * @param resId The id of the resource bitmap.
     * @return The cached bitmap, or <code>null</code> if not found.
     */
    public static Bitmap get(int resId) {
        SoftReference<Bitmap> bitmap = sCache.get(resId);
        return bitmap != null ? bitmap.get() : null;
    }

    /**
     * Puts a bitmap in the cache.
     * @param resId The id of the resource bitmap.
     * @param bitmap The bitmap.
     */
    public static void put(int resId, Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("Cannot put a null Bitmap in cache.");
        }
        sCache.put(resId, new SoftReference<Bitmap>(bitmap));
    }

    /**
     * Removes a bitmap from the cache.
     * @param resId The id of the resource bitmap.
     * @return The removed, cached bitmap, or <code>null</code> if not found.
     */
    public static Bitmap remove(int resId) {
        SoftReference<Bitmap> bitmap = sCache.remove(resId);
        return bitmap != null ? bitmap.get() : null;
    }

    /**
     * Checks if the bitmap is in the cache.
     * @param resId The id of the resource bitmap.
     * @return <code>true</code> if the bitmap is in the cache.
     */
    public static boolean contains(int resId) {
        // Gives false for a key whose bitmap has been collected, even though the entry is still in
        // the map.
        return get(resId) != null;
    }

    /**
     * Clears the cache.
     */
    public static void clear() {
        // Only references are dropped; bitmaps already handed out stay usable.
        sCache.clear();
    }
}
