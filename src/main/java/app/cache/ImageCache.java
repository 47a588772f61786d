/*
 * Image store keyed by URL: entries are written from a stream or a Bitmap, read back as a File and
 * emptied by clear.
 */
package app.cache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.utils.IoUtils;

public interface ImageCache {

    boolean putStream(String url, InputStream inputStream,
            IoUtils.CopyListener callback)
            throws IOException;

    boolean putBitmap(String url, Bitmap image) throws IOException;

    File get(String url);

    void clear();
}
