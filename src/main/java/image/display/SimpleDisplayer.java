/*
 * Sets the loaded bitmap on the target at once, with no animation, whatever source it was loaded
 * from.
 */
package image.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class SimpleDisplayer implements BitmapDisplayer {
  @Override
  public void display(Bitmap bitmap, ImageAware imageTarget, LoadedFrom from) {
    imageTarget.setImageBitmap(bitmap);
  }
}
