/*
 * Computes bitmap decode sizes: integer subsampling factors, a float scale to a target, and a
 * target size resolved from a view and a cap. Every sample size is bounded by maxBitmapSize, read
 * once when the class loads from the GL maximum texture size with a 2048 floor.
 * calculateInSampleSize picks a factor from the scale type, then passes it through
 * adjustSampleSize so the decoded result fits that bound.
 */
package app.media.util;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class ImageSizeCalc {
	/**
	 * Same value for both dimensions; assigned only in the static block and read by the sample
	 * size methods.
	 */
	private static ImageSize maxBitmapSize;

	static {
		int[] maxTextureSize = new int[1];
		// The array starts at 0, so if the query writes nothing the 2048 floor below applies.
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		int maxWidth = maxTextureSize[0];
		int maxHeight = maxTextureSize[0];
		maxBitmapSize = new ImageSize(Math.max(maxWidth, 2048), Math.max(maxHeight, 2048));
	}

	public static int calculateInSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale) {
		int srcWidth = srcSize.getWidth();
		int srcHeight = srcSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();

		int scale = 1;
		// E.g. src 4000x3000, target 1000x1000: FIT_INSIDE gives 2 with power-of-2 (2000/2 is not
		// above 1000) and max(4,3)=4 without it; CROP gives 2 with power-of-2 and min(4,3)=3
		// without it. Any other scale type keeps 1.
		switch (viewScaleType) {
			case FIT_INSIDE:
				if (powerOf2Scale) {
					int halfWidth = srcWidth / 2;
					int halfHeight = srcHeight / 2;
					while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) { // ||
						scale *= 2;
					}
				} else {
					scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight); // max
				}
				break;
			case CROP:
				if (powerOf2Scale) {
					int halfWidth = srcWidth / 2;
					int halfHeight = srcHeight / 2;
					while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) { // &&
						scale *= 2;
					}
				} else {
					scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight); // min
				}
				break;
		}

		// Integer division gives 0 when the source is smaller than the target, so the factor is
		// clamped to 1.
		if (scale < 1) {
			scale = 1;
		}
		scale = adjustSampleSize(srcWidth, srcHeight, scale, powerOf2Scale);

		return scale;
	}

	/**
	 * Fits one side to the target, derives the other from the same ratio, then returns the width
	 * ratio. E.g. 4000x3000 into 1000x1000 with FIT_INSIDE: width 1000, height 750, scale 0.25.
	 * Without stretch the scale only shrinks; with stretch it applies whenever both sides change;
	 * otherwise it is 1.
	 */
	public static float computeScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean stretch) {
		int srcWidth = srcSize.getWidth();
		int srcHeight = srcSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();

		float scale = 1;
		float widthScale = (float) srcWidth / targetWidth;
		float heightScale = (float) srcHeight / targetHeight;

		int width;
		int height;
		if (viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale
				|| viewScaleType == ViewScaleType.CROP && widthScale < heightScale) {
			width = targetWidth;
			height = (int) (srcHeight / widthScale);
		} else {
			width = (int) (srcWidth / heightScale);
			height = targetHeight;
		}

		if ((!stretch && width < srcWidth && height < srcHeight) || (stretch && width != srcWidth && height != srcHeight)) {
			scale = (float) width / srcWidth;
		}

		return scale;
	}

	/**
	 * E.g. 5000x3000 against a 2048 bound: ceil(2.44)=3 and ceil(1.46)=2, so it returns 3.
	 */
	public static int calculateMaxSampleSize(ImageSize srcSize) {
		int srcWidth = srcSize.getWidth();
		int srcHeight = srcSize.getHeight();
		int destWidth = maxBitmapSize.getWidth();
		int destHeight = maxBitmapSize.getHeight();

		int widthScale = (int) Math.ceil((float) srcWidth / destWidth);
		int heightScale = (int) Math.ceil((float) srcHeight / destHeight);

		return Math.max(widthScale, heightScale);
	}

	private static int adjustSampleSize(int srcWidth, int srcHeight, int sampleSize,
			boolean powerOf2Scale) {
		int maxWidth = maxBitmapSize.getWidth();
		int maxHeight = maxBitmapSize.getHeight();

		// Grows by doubling or by one until both divided sides fit the bound.
		while ((srcWidth / sampleSize) > maxWidth || (srcHeight / sampleSize) > maxHeight) {
			if (powerOf2Scale) {
				sampleSize *= 2;
			} else {
				sampleSize++;
			}
		}

		return sampleSize;
	}

	/**
	 * Target size is the view's size, capped by the given maximum size.
	 * A dimension the view does not define (zero or less) takes the maximum.
	 */
	public static ImageSize resolveTargetSize(ImageAware imageAware, ImageSize maxImageSize) {
		int width = imageAware.getWidth();
		if(width <= 0) {
			width = maxImageSize.getWidth();
		} else {
			width = Math.min(width, maxImageSize.getWidth());
		}
		int height = imageAware.getHeight();
		if(height <= 0) {
			height = maxImageSize.getHeight();
		} else {
			height = Math.min(height, maxImageSize.getHeight());
		}
		return new ImageSize(width, height);
	}

}
