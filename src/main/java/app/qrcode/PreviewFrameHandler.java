/*
 * Forwards one camera preview frame to a handler per setHandler call. The message carries the
 * camera resolution in its two int arguments and the raw frame bytes as its object. The handler is
 * cleared after each delivery, so a later frame is only logged until setHandler is called again.
 */
package app.qrcode;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import app.log.Logger;

final class PreviewFrameHandler implements Camera.PreviewCallback {

	private static final String TAG = "l";

	private final CameraConfigurationManager cameraConfig;
	private final boolean oneShot;
	private Handler handler;
	private int message;

	PreviewFrameHandler(CameraConfigurationManager cameraConfig, boolean oneShot) {
		this.cameraConfig = cameraConfig;
		this.oneShot = oneShot;
	}

	void setHandler(Handler previewHandler, int previewMessage) {
		this.handler = previewHandler;
		this.message = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Point cameraResolution = cameraConfig.getCameraResolution();
		if (!oneShot) {
			// The preview callback is removed when oneShot is false; when it is true, the callback
			// stays installed.
			camera.setPreviewCallback(null);
		}
		if (handler != null) {
			Message newMessage = handler.obtainMessage(message, cameraResolution.x, cameraResolution.y, data);
			newMessage.sendToTarget();
			handler = null;
		} else {
			// A frame that arrives with no handler set is dropped after this log line.
			Logger.log(TAG, "Got preview callback, but no handler for it");
		}
	}
}
