/*
 * Reads only the image's bounds first, then picks a power-of-two sample size and decodes the file
 * once at that reduced size.
 */
package app.core2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a picked image file for the web pages' uploads (eIPO, fund in/out) at a reduced size:
 * the file is sampled down by powers of two until its longer side is at most MAX_SIDE pixels.
 * Returns null when the file cannot be decoded.
 */
public class BitmapScaler {

    private static final int MAX_SIDE = 1280;

    public static Bitmap decodeScaled(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int side = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        // Trace for a 4000-pixel longer side: 4000/1 > 1280 gives sample 2, then 4000/2 = 2000 >
        // 1280 gives sample 4, and 4000/4 = 1000 stops the loop at 4. An undecodable file reports
        // -1 bounds, so the sample stays 1.
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(filePath, opts);
    }
}
