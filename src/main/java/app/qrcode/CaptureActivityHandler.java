/*
 * A Handler on the main looper and a DecodeThread with its own looper pass messages back and
 * forth. The camera's one-shot callback sends DECODE with the frame to the decode thread, which
 * answers this handler with DECODE_SUCCEEDED or DECODE_FAILED. The running flag gates new frame
 * requests, so a success or quitSynchronously stops the loop until restart_preview arrives. The
 * decoding hints are fixed at construction: formats, character set and a result-point callback to
 * the viewfinder.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talrotia.android.iq.qrcode.MipcaActivityCapture;
import com.ettrade.ssplus.android.mib.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the scan loop of MipcaActivityCapture on the main thread: asks the camera for a preview
 * frame, has a decode thread read it, and asks again until a code is found, which goes to
 * activity.handleDecode. R.id.restart_preview starts the loop again.
 */
public final class CaptureActivityHandler extends Handler {

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	private static final int QUIT = 4;

	private final MipcaActivityCapture activity;
	private final DecodeThread decodeThread;
	private boolean running;

	public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// On the main looper, handleMessage and the activity calls it makes run on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Without given formats the scan looks for QR codes.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty() ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointListener(activity.getViewfinderView()));
		// The thread is started before the first frame request; its getHandler blocks until the
		// thread's looper handler exists.
		decodeThread = new DecodeThread(hints);
		decodeThread.start();
		running = true;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			running = true;
			restartPreviewAndDecode();
		} else if (message.what == DECODE_SUCCEEDED) {
			// Cleared first, so a DECODE_FAILED still in the queue does not ask for another frame.
			running = false;
			activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("barcode_bitmap"));
		} else if (message.what == DECODE_FAILED) {
			restartPreviewAndDecode();
		}
	}

	public void quitSynchronously() {
		running = false;
		// The preview stops before QUIT is sent, so no new frame goes to a thread that is ending.
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
		try {
			// Waits at most half a second and carries on either way.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Drops results already posted, so the activity gets no decode after quitting.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	private void restartPreviewAndDecode() {
		if (running) {
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			activity.refreshViewfinder();
		}
	}

	/** Reads each frame's framing square on its own thread and answers DECODE_SUCCEEDED or DECODE_FAILED. */
	private final class DecodeThread extends Thread {
		private final MultiFormatReader reader = new MultiFormatReader();
		/**
		 * Released in run once the handler field is set; getHandler waits on it, so a caller only
		 * sees a null handler if that wait is interrupted.
		 */
		private final CountDownLatch ready = new CountDownLatch(1);
		private Handler handler;

		DecodeThread(Map<DecodeHintType, Object> hints) {
			reader.setHints(hints);
		}

		Handler getHandler() {
			try {
				ready.await();
			} catch (InterruptedException e) {
				// continue
			}
			return handler;
		}

		@Override
		public void run() {
			Looper.prepare();
			handler = new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message message) {
					if (message.what == DECODE) {
						decode((byte[]) message.obj, message.arg1, message.arg2);
					} else if (message.what == QUIT) {
						Looper.myLooper().quit();
					}
				}
			};
			ready.countDown();
			Looper.loop();
		}

		private void decode(byte[] data, int width, int height) {
			CroppedLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
			Result result = null;
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// no code in this frame
			} finally {
				// Reset after every frame, found or not, so no state carries into the next frame.
				reader.reset();
			}
			if (result != null) {
				Message message = Message.obtain(CaptureActivityHandler.this, DECODE_SUCCEEDED, result);
				// The cropped image of the frame that held the code goes along under
				// "barcode_bitmap" for handleDecode.
				message.getData().putParcelable("barcode_bitmap", source.renderCroppedBitmap());
				message.sendToTarget();
			} else {
				Message.obtain(CaptureActivityHandler.this, DECODE_FAILED).sendToTarget();
			}
		}
	}
}
