/*
 * Builds the display options used for image loading: images are cached in memory and on disk,
 * stretched to fill their target exactly, decoded as ARGB_8888 with EXIF orientation ignored, and
 * faded in over 100 ms.
 */
package app.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DefaultImageConfig {

    public static DisplayImageOptions createImageConfig(){
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
    }

}
