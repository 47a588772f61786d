/*
 * Keeps two sizes for the scan code: the screen in pixels from the display metrics, and the
 * camera's current preview size. initFromCameraParameters reads both after the camera is opened,
 * and both getters return null until then.
 */
package app.qrcode;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

/**
 * Reads the screen size and the camera's preview size once the camera is open.
 */
final class CameraConfigurationManager {

	private final Context context;
	private Point screenResolution;
	private Point cameraResolution;

	CameraConfigurationManager(Context context) {
		this.context = context;
	}

	void initFromCameraParameters(Camera camera) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Without a preview size the preview is taken to match the screen.
		cameraResolution = size != null && size.width > 0 ? new Point(size.width, size.height) : screenResolution;
	}

	Point getScreenResolution() {
		return screenResolution;
	}

	Point getCameraResolution() {
		return cameraResolution;
	}
}
