/*
 * Sets a loaded bitmap on its target, then fades the wrapped view in from fully transparent to
 * opaque over durationMs. Each load source (network, disc cache, memory cache) has its own flag
 * that decides whether the fade runs; the one-argument constructor turns all three on.
 */
package image.display;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class FadeInDisplayer implements BitmapDisplayer {
  private final int durationMs;
  private final boolean fadeOnNetwork;
  private final boolean fadeOnDisc;
  private final boolean fadeOnMemory;

  public FadeInDisplayer(int durationMs) {
    this(durationMs, true, true, true);
  }

  public FadeInDisplayer(int durationMs, boolean fadeOnNetwork, boolean fadeOnDisc, boolean fadeOnMemory) {
    this.durationMs = durationMs;
    this.fadeOnNetwork = fadeOnNetwork;
    this.fadeOnDisc = fadeOnDisc;
    this.fadeOnMemory = fadeOnMemory;
  }

  public static void fadeIn(View view, int durationMs) {
    // A null wrapped view is skipped, so the bitmap is set but nothing is animated.
    if (view != null) {
      AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
      fadeImage.setDuration(durationMs);
      // DecelerateInterpolator makes the fade fast at the start and slow near full opacity.
      fadeImage.setInterpolator(new DecelerateInterpolator());
      view.startAnimation(fadeImage);
    }
  }

  @Override
  public void display(Bitmap bitmap, ImageAware imageTarget, LoadedFrom from) {
    imageTarget.setImageBitmap(bitmap);
    // && binds tighter than ||, so each flag pairs only with its own source; any other LoadedFrom
    // value gets no fade.
    if (fadeOnNetwork && from == LoadedFrom.NETWORK || fadeOnDisc && from == LoadedFrom.DISC_CACHE || fadeOnMemory && from == LoadedFrom.MEMORY_CACHE) {
      fadeIn(imageTarget.getWrappedView(), durationMs);
    }
  }
}
