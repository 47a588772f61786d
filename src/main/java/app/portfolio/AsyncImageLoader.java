/*
 * Loads images for list rows from a disk cache or over HTTP and hands each result to an
 * ImageCallback on the thread that called loadImage. loadImage first tries BitmapDiskCache. On a
 * miss it submits a download to AppHelper.workerPool, sends the drawable back through a Handler,
 * and then stores a successful bitmap in both the in-memory map and the disk cache. Network access
 * is gated by static AppHelper flags that updateThrottle can switch on. The in-memory map is read
 * only through getCachedDrawable, never by loadImage itself.
 */
package app.portfolio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.talrotia.library.android.util.AppHelper;

import app.log.Logger;
import app.symbol.groups.BitmapDiskCache;

/**
 * @desp: 图片加载
 */
public class AsyncImageLoader {
    private static long lastRequestTime;
    private Map<String, BitmapDrawable> bitmapCache = Collections.synchronizedMap(new HashMap<String, BitmapDrawable>());
    private static AsyncImageLoader asyncImageLoader;

    private AsyncImageLoader() {

    }

    /**
     * While showStatusBar is false, calls less than 500 ms apart keep moving lastRequestTime
     * forward, and the first call more than 500 ms after it sets the flag. Example: last at 1000,
     * a call at 1300 (gap 300, last becomes 1300), then a call at 1900 (gap 600, flag set).
     */
    public static void updateThrottle() {
        if (!AppHelper.showStatusBar) {
            final Long currentTimeMillis = System.currentTimeMillis();
            final long timeDifference = currentTimeMillis - lastRequestTime;
            if (timeDifference > 500) {
                AppHelper.showStatusBar = true;
            } else {
                lastRequestTime = System.currentTimeMillis();
            }
        }
    }

    public static InputStream openStream(String url) throws IOException {
        URL imgURL = new URL(url);
        InputStream input = null;
        HttpURLConnection urlConnection = null;

        updateThrottle();

        // A connection is opened when useNewLayout is set; otherwise it is opened only when no
        // refresh is pending and showStatusBar is true.
        if (AppHelper.useNewLayout || (!AppHelper.useNewLayout && !AppHelper.pendingRefresh && AppHelper.showStatusBar)) {
            urlConnection = (HttpURLConnection) imgURL.openConnection();
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.connect();
        }

        // no connection is opened while requests are held back
        if (urlConnection != null && urlConnection.getResponseCode() == 200) {
            input = urlConnection.getInputStream();
        }

        // Null when no connection was opened or the response code was not 200, so callers must
        // handle a null stream.
        return input;
    }

    public static AsyncImageLoader getInstance() {
        if (asyncImageLoader == null) {
            synchronized (AsyncImageLoader.class) {
                if (asyncImageLoader == null) {
                    asyncImageLoader = new AsyncImageLoader();
                }
            }
        }
        return asyncImageLoader;
    }

    /**
     * Returns true on a disk hit after posting the drawable with what 0 and filling the memory
     * map, so loadImage skips the network.
     */
    private boolean loadFromLocalCache(final Handler handler, String imageURL) {
        final Bitmap bitmap = BitmapDiskCache.loadBitmap(imageURL);
        if (bitmap != null) {
            final BitmapDrawable drawable = new BitmapDrawable(bitmap);

            handler.sendMessage(handler.obtainMessage(0, drawable));
            // bitmapCache is a synchronized map written from worker threads and the caller's thread.
            bitmapCache.put(imageURL, drawable);
            return true;
        }
        return false;
    }

    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream input = null;
        try {
            // Any exception from opening or decoding is printed and leaves the bitmap null instead
            // of propagating.
            input = openStream(url);
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Memory-only lookup; returns null on a miss and never touches the disk or the network.
     */
    public BitmapDrawable getCachedDrawable(String imageURL) {
        if (bitmapCache.containsKey(imageURL)) {
            return bitmapCache.get(imageURL);
        }

        return null;
    }

    public void loadImage(final int position, final String url,
                          final ImageCallback callback) {

        // The Handler binds to the Looper of the thread calling loadImage, so that thread must
        // have one, and the callback runs there.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                BitmapDrawable drawable = (BitmapDrawable) message.obj;
                callback.onImageLoaded(drawable, position);
            }
        };

        if (loadFromLocalCache(handler, url)) return;

        // The download runs on the shared worker pool, and results come back only through the
        // handler.
        AppHelper.workerPool.submit(new Runnable() {

            @Override
            public void run() {
                final Bitmap bitmap = downloadBitmap(url);
                if (bitmap == null) {
                    Logger.error("AsyncImageLoader", "load imge via network failed");
                }

                // Runs even when the download failed, so the callback gets a drawable with no
                // bitmap; only a loaded bitmap is cached.
                final BitmapDrawable drawable = new BitmapDrawable(bitmap);
                final Message message = handler.obtainMessage(0, drawable);

                handler.sendMessage(message);
                if (bitmap == null) return;
                bitmapCache.put(url, drawable);
                // The disk write happens after the message is sent, so the callback does not wait
                // for it.
                BitmapDiskCache.saveBitmap(url, bitmap);
            }
        });
    }

    public interface ImageCallback {
        void onImageLoaded(BitmapDrawable drawable, int position);
    }
}
