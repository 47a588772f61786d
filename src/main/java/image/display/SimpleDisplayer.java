package image.display;

import android.graphics.Bitmap;

import source.ImageSource;
import target.ImageTarget;

/**
 * Sets the bitmap at once, with no animation, whatever its source.
 */
public final class SimpleDisplayer implements BitmapDisplayer {
  @Override
  public void display(Bitmap bitmap, ImageTarget imageTarget, ImageSource from) {
    imageTarget.setBitmap(bitmap);
  }
}
