/*
 * Turns an Android bitmap into the one-byte-per-pixel grayscale array that ZXing decoders read.
 * The whole array is computed once in the constructor, and the overrides then return it whole or
 * copy single rows out of it.
 */
package app.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * A luminance source built from an Android bitmap, converted to grayscale.
 */
public final class BitmapLuminanceSource extends LuminanceSource {

	private final byte[] luminances;

	public BitmapLuminanceSource(final Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());

		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final int row = width * height;
		final int[] pixels = new int[row];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		luminances = new byte[row];
		for (int y = 0; y < height; y++) {

			final int offset = y * width;
			for (int x = 0; x < width; x++) {
				final int pixel = pixels[offset + x];
				// Alpha in bits 24 to 31 is dropped, so only the three colour channels shape the
				// luminance.
				final int red = (pixel >> 16) & 0xff;
				final int green = (pixel >> 8) & 0xff;
				final int blue = pixel & 0xff;
				// Gray pixels skip the arithmetic; the formula below would give the same value,
				// since (r + r + r + r) >> 2 = r.
				if (red == green && green == blue) {
					luminances[offset + x] = (byte) red;
				} else {
					// Weighted average with green counted twice and the sum divided by four by a
					// shift, e.g. red 100, green 200, blue 40 gives (100 + 200 + 200 + 40) >> 2 =
					// 540 >> 2 = 135.
					luminances[offset + x] = (byte) ((red + green + green + blue) >> 2);
				}
			}
		}
	}

	@Override
	public byte[] getMatrix() {
		// Hands back the internal array itself, so a caller that writes into it changes what later
		// getRow calls return.
		return luminances;
	}

	@Override
	public byte[] getRow(final int y, final byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		final int width = getWidth();
		// The caller's buffer is reused only when it holds at least a full row; a null or short
		// buffer gets a new array of exactly width bytes.
		final byte[] resultRow = (row == null || row.length < width)
				? new byte[width]
				: row;
		System.arraycopy(luminances, y * width, resultRow, 0, width);
		return resultRow;
	}
}
