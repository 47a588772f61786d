package app.image;

import android.graphics.Bitmap;

import image.display.FadeInDisplayer;
import image.options.ImageDisplayOptions;
import image.scale.ImageScaleType;

public class DefaultImageConfig {

    /**
     * Builds display options that cache in memory and on disk, stretch to the exact target size,
     * decode as ARGB_8888 and fade each image in over 100 ms.
     */
    public static ImageDisplayOptions createImageConfig(){
        return new ImageDisplayOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .displayer(new FadeInDisplayer(100))
                .build();
    }

}
