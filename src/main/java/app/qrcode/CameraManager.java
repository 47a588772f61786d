/*
 * A process-wide instance, made by init and fetched by get, owns the camera handle and the
 * previewing flag. openDriver must run before startPreview, and requestPreviewFrame does nothing
 * unless the preview is running. The framing square is computed once from the screen size and
 * cached until closeDriver; buildLuminanceSource scales it into each frame's coordinates.
 */
package app.qrcode;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The one camera of the scan screen: opens and closes it, runs the preview, hands single preview
 * frames to a handler and says where the framing square lies, on screen and in the frame.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final CameraConfigurationManager configManager;
	private final PreviewFrameHandler previewCallback;
	private Camera camera;
	private Rect framingRect;
	private boolean previewing;

	public static void init(Context context) {
		// Later calls keep the first instance and its context; get returns null until init has
		// run.
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		configManager = new CameraConfigurationManager(context);
		// One frame per request (setOneShotPreviewCallback), so the callback never unregisters itself.
		previewCallback = new PreviewFrameHandler(configManager, true);
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);
			configManager.initFromCameraParameters(camera);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
			// Clearing the cached square makes the next open compute it again from the screen
			// size.
			framingRect = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// The one-shot callback and its handler are cleared, so a frame that arrives around
			// the stop is not passed to the decode thread.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/** The next preview frame goes to handler as message, with the frame size in arg1/arg2. */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, message);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** A centred square of three quarters of the screen's shorter side; null before the camera opens. */
	public Rect getFramingRect() {
		Point screen = configManager.getScreenResolution();
		if (framingRect == null && screen != null) {
			// Example: a 1080×1920 screen gives side 810, left 135 and top 555, so the square runs
			// from 135,555 to 945,1365.
			int side = Math.min(screen.x, screen.y) * 3 / 4;
			int left = (screen.x - side) / 2;
			int top = (screen.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/** The framing square cut out of a preview frame of the given size. */
	public CroppedLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// Works on a copy, so the scaling below leaves the cached square unchanged.
		Rect rect = new Rect(getFramingRect());
		Point screen = configManager.getScreenResolution();
		// Each edge is scaled from screen size to frame size with integer division; for the square
		// above and a 540×960 frame, left 135 becomes 67 and right 945 becomes 472.
		rect.left = rect.left * width / screen.x;
		rect.right = rect.right * width / screen.x;
		rect.top = rect.top * height / screen.y;
		rect.bottom = rect.bottom * height / screen.y;
		return new CroppedLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());
	}
}
