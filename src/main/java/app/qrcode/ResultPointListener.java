/*
 * Passes each candidate point that the decoder reports straight to the viewfinder view, which adds
 * it to its possible result points.
 */
package app.qrcode;

import com.talrotia.android.iq.qrcode.ViewfinderView;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ResultPointListener implements ResultPointCallback {

	private final ViewfinderView viewfinder;

	public ResultPointListener(final ViewfinderView viewfinder) {
		this.viewfinder = viewfinder;
	}

	@Override
	public void foundPossibleResultPoint(final ResultPoint point) {
		viewfinder.addPossibleResultPoint(point);
	}
}
