package app.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * A luminance source backed by a rectangular crop of a larger source.
 */
public final class CroppedLuminanceSource extends LuminanceSource {

	private final byte[] data;
	private final int left;
	private final int top;
	private final int dataWidth;
	private final int fullHeight;

	/**
	 * Wraps the given array and exposes only the width by height window whose top left corner is
	 * at (left, top).
	 */
	public CroppedLuminanceSource(final byte[] data,
	                              final int dataWidth,
	                              final int fullHeight,
	                              final int left,
	                              final int top,
	                              final int width,
	                              final int height) {
		super(width, height);
		// Only the right and bottom edges are checked; for example, with left 100 and width 600,
		// dataWidth must be at least 700.
		if (left + width > dataWidth || top + height > fullHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}

		// The array is kept by reference, so later writes to it show up in this source.
		this.data = data;
		this.dataWidth = dataWidth;
		this.fullHeight = fullHeight;
		this.left = left;
		this.top = top;
	}

	/**
	 * Creates a bitmap from the cropped region of the data.
	 */
	public Bitmap renderCroppedBitmap() {
		final int width = getWidth();
		final int height = getHeight();
		final int[] pixels = new int[width * height];
		byte[] row = data;
		// Row-major index of the crop's top left pixel; for example, dataWidth 640, top 10 and
		// left 20 give 10 * 640 + 20 = 6420.
		int offset = top * dataWidth + left;

		for (int y = 0; y < height; y++) {
			final int outputOffset = y * width;
			for (int x = 0; x < width; x++) {
				// Masking turns the signed byte into 0..255.
				final int grayscale = row[offset + x] & 0xff;
				// Multiplying by 0x00010101 copies the gray value into red, green and blue; for
				// example, 0x80 becomes opaque 0xFF808080.
				pixels[outputOffset + x] = 0xFF000000 | (grayscale * 0x00010101);
			}
			// Stepping by the full source width moves to the same column one row down.
			offset += dataWidth;
		}

		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public byte[] getMatrix() {
		final int width = getWidth();
		final int height = getHeight();

		// If the caller asks for the entire underlying image, save the copy and give them the
		// original data.
		if (width == dataWidth && height == fullHeight) {
			// Because of the constructor check, a full-size crop has left and top at 0. The shared
			// array is returned, so writes to it change this source.
			return this.data;
		}

		final int area = width * height;
		final byte[] matrix = new byte[area];
		int offset = top * dataWidth + left;

		// If the width matches the full width of the underlying data, perform a simple copy
		// which will generally copy a significant amount of data at once
		if (width == dataWidth) {
			// If width equals dataWidth, the constructor check forces left to 0, so the rows are
			// contiguous and one copy covers them.
			System.arraycopy(this.data, offset, matrix, 0, area);
			return matrix;
		}

		final byte[] inputData = this.data;

		// Otherwise copy one row at a time.
		for (int y = 0; y < height; y++) {
			System.arraycopy(inputData, offset, matrix, y * width, width);
			offset += this.dataWidth;
		}
		return matrix;
	}

	@Override
	public byte[] getRow(final int y, final byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		final int width = getWidth();
		// The caller's buffer is reused only if it is long enough. Otherwise a new array is
		// returned, so callers must use the return value.
		final byte[] resultRow = (row == null || row.length < width)
				? new byte[width]
				: row;
		// Row y of the crop is row y + top of the full image.
		final int offset = (y + top) * dataWidth + left;
		System.arraycopy(data, offset, resultRow, 0, width);
		return resultRow;
	}

	@Override
	public boolean isCropSupported() {
		return true;
	}

}
