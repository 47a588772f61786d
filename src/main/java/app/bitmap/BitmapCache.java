/*
 * Declares a string-keyed store of bitmaps with put, lookup, removal, clearing and key listing.
 */
package app.bitmap;

import android.graphics.Bitmap;

import java.util.Collection;

public interface BitmapCache {
    boolean put(String key, Bitmap bitmap);

    Bitmap get(String key);

    void clear();

    Bitmap remove(String key);

    Collection<String> keys();
}
