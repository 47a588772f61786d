/*
 * Runs a QR-code scan screen with two sources of a result: the live camera preview, decoded
 * through CaptureActivityHandler and reported back via handleDecode, and a gallery image that
 * scanImage decodes on a worker thread, posting the outcome to resultHandler. The camera opens
 * from onResume, or from surfaceCreated if the preview surface is not ready yet, with hasSurface
 * preventing a second open; onPause tears the handler down and closes the camera. The two paths
 * return differently: the camera path uses code 9898 with extra "result_code", the image path uses
 * RESULT_OK with "result" and the bitmap.
 */
package com.talrotia.android.iq.qrcode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.log.AppFacade;

import com.ettrade.ssplus.android.mib.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import app.qrcode.BitmapLuminanceSource;
import app.qrcode.InactivityTimer;
import app.qrcode.CaptureActivityHandler;
import app.qrcode.CameraManager;

public class MipcaActivityCapture extends Activity implements Callback, OnClickListener {
    /**
     * Created in initCamera only after the camera driver opens, and reset to null in onPause. It
     * is null while the camera is closed or failed to open, and getHandler passes that null on.
     */
    private CaptureActivityHandler captureHandler;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private ProgressDialog mProgress;
    /**
     * True between surfaceCreated and surfaceDestroyed; decides whether onResume opens the camera
     * at once or leaves it to the surface callback.
     */
    private boolean hasSurface;
    private boolean playBeep;
    private boolean vibrate;
    private ViewfinderView viewfinderView;
    private Vector<BarcodeFormat> decodeFormats;
    private LinearLayout resultView;
    private Handler resultHandler;
    /**
     * Downscaled image from the last scanImage call. It is written on the worker thread and read
     * by resultHandler when forwarding a successful decode.
     */
    private Bitmap scanBitmap;
    private RelativeLayout mainLayout;
    /**
     * File path of the picked image. It keeps its previous value if the new cursor has no row or
     * no data column.
     */
    private String photoPath;
    private SurfaceView previewView;

    private static final Set<ResultMetadataType> resultMetadataTypes = EnumSet.of(
            ResultMetadataType.ISSUE_NUMBER, ResultMetadataType.SUGGESTED_PRICE,
            ResultMetadataType.ERROR_CORRECTION_LEVEL, ResultMetadataType.POSSIBLE_COUNTRY);

    /**
     * Rewinds the beep after each play, so the next start in playBeepAndVibrate plays it from the
     * beginning.
     */
    private final OnCompletionListener beepCompletionListener = new OnCompletionListener() {

        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);

        }
    };

    public MipcaActivityCapture() {
        // Created while the activity is constructed, so it is bound to the main thread. The worker
        // in onActivityResult posts here, which means dialog dismissal, toasts and finishing all
        // run on the UI thread. Every message dismisses mProgress, which onActivityResult shows
        // before starting the worker.
        this.resultHandler = new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mProgress.dismiss();
                switch (msg.what) {
                    case 300: // decode succeeded
                        String result = (String) msg.obj;
                        // Hands the decoded text and the bitmap that scanImage left in scanBitmap
                        // to finishWithResult.
                        MipcaActivityCapture.this.finishWithResult(result, scanBitmap);
                        break;
                    case 303: // decode failed
                        Toast.makeText(MipcaActivityCapture.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
    }

    /**
     * Prepares the beep player at most once per instance and only when playBeep is set. An
     * IOException leaves mediaPlayer null, which playBeepAndVibrate treats as no sound.
     */
    private void initBeepSound() {
        if (this.playBeep && this.mediaPlayer == null) {
            // Hardware volume keys then control the same music stream the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setOnCompletionListener(this.beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                this.mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The player has what it needs once setDataSource returns, so the descriptor is
                // closed before prepare.
                file.close();
                this.mediaPlayer.setVolume(0.1f, 0.1f);
                this.mediaPlayer.prepare();
            } catch (IOException e) {
                this.mediaPlayer = null;
            }
        }
    }

    /**
     * Any IOException or RuntimeException from opening the camera returns quietly, leaving
     * captureHandler null so no decoding starts. The handler is built once per open, since onPause
     * resets it.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (this.captureHandler == null) {
            this.captureHandler = new CaptureActivityHandler(this, this.decodeFormats, this.characterSet);
        }

    }

    /**
     * Ends the gallery path. Empty or null text shows a toast and keeps the screen open; otherwise
     * the text goes in "result" and the bitmap in "bitmap" under RESULT_OK.
     */
    private void finishWithResult(String contents, Bitmap barcode) {
        if (TextUtils.isEmpty(contents)) {
            Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", contents);
        bundle.putParcelable("bitmap", barcode);
        resultIntent.putExtras(bundle);
        MipcaActivityCapture.this.setResult(RESULT_OK, resultIntent);
        this.finish();
    }

    /**
     * The beep needs both playBeep and a prepared player. Vibration lasts 200 ms whenever vibrate
     * is set, which onResume always does.
     */
    private void playBeepAndVibrate() {
        if (this.playBeep && this.mediaPlayer != null) {
            this.mediaPlayer.start();
        }

        if (this.vibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
        }
    }

    public void refreshViewfinder() {
        this.viewfinderView.drawViewfinder();
    }

    public Handler getHandler() {
        return this.captureHandler;
    }

    public ViewfinderView getViewfinderView() {
        return this.viewfinderView;
    }

    /**
     * Camera-path callback: restarts the inactivity timer, then beeps or vibrates. It returns the
     * parsed display text with carriage returns removed, so "A\r\nB" becomes "A\nB", under code
     * 9898 and extra "result_code", then finishes.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        this.inactivityTimer.restart();
        this.playBeepAndVibrate();
        String resultString = ResultParser.parseResult(rawResult).getDisplayResult().replace("\r", "").toString();
        Intent resultIntent = new Intent().putExtra("result_code", resultString);
        setResult(9898, resultIntent);
        this.finish();
    }

    /**
     * 扫描二维码图片的方法
     */
    public Result scanImage(String path) {
        // An empty or null path yields null, which the worker reports as a failed scan.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); //设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills in the dimensions. decodeFile returns no bitmap in this mode,
        // so scanBitmap holds null until the second decode.
        options.inJustDecodeBounds = true; // 先获取原大小
        scanBitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // Scales the image toward about 200 px tall. A 1000 px high image gives 1000 / 200 = 5;
        // anything under 200 px gives 0, which is raised to 1 so the image decodes at full size.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(path, options);
        // A file that cannot be read as an image gives null here.
        if (scanBitmap == null) {
            return null;
        }
        // The bitmap goes through a luminance source and a hybrid binarizer into a reader for QR
        // codes only.
        BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            return reader.decode(bitmap1, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 处理选择的照片的地址
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored and the scan screen stays open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 100 is the one onClick uses for the image chooser.
                case 100:
                    ContentResolver resolver = getContentResolver();
                    // 照片的原始资源地址
                    Uri originalUri = data.getData();
                    // Resolves the content Uri to a file path through the Media.DATA column.
                    Cursor cursor = resolver.query(originalUri,
                            null, null, null, null);
                    if (cursor.moveToFirst()) {
                        int idx = cursor
                                .getColumnIndex(Media.DATA);
                        if (idx >= 0) {
                            photoPath = cursor.getString(idx);
                        }
                    }
                    cursor.close();
                    // A modal, non-cancelable dialog covers the decode; resultHandler dismisses it
                    // whichever message arrives.
                    mProgress = new ProgressDialog(MipcaActivityCapture.this);
                    mProgress.setMessage(getResources().getText(R.string.loading));
                    mProgress.setCancelable(false);
                    mProgress.show();
                    // Decoding runs off the main thread. Both outcomes are posted to
                    // resultHandler: 300 carries the decoded text and 303 a failure message.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Result result = scanImage(photoPath);
                            if (result != null) {
                                Message m = resultHandler.obtainMessage();
                                m.what = 300;
                                m.obj = result.getText();
                                resultHandler.sendMessage(m);
                            } else {
                                Message m = resultHandler.obtainMessage();
                                m.what = 303;
                                m.obj = "Scan failed!";
                                resultHandler.sendMessage(m);
                            }
                        }
                    }).start();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.back_add_rel:
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
                innerIntent.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(innerIntent, "Choose a QRCode");
                this.startActivityForResult(wrapperIntent, 100);
                break;

        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.activity_capture);
        // Initialises CameraManager here, ahead of the get() calls made later from onResume,
        // onPause and the viewfinder's onDraw.
        CameraManager.init(this.getApplication());
        this.viewfinderView = (ViewfinderView) this.findViewById(R.id.viewfinder_view);
        this.resultView = (LinearLayout) this.findViewById(R.id.qr_code_result_view);
        Button backButton = (Button) this.findViewById(R.id.back_btn);
        this.mainLayout = (RelativeLayout) this.findViewById(R.id.mainlayout);
        backButton.setOnClickListener(this);
        // Starting false makes the first onResume wait for surfaceCreated before opening the
        // camera.
        this.hasSurface = false;
        this.inactivityTimer = new InactivityTimer(this);
        AppFacade.setTextSize(backButton, 15.0F);
        RelativeLayout nextButton = (RelativeLayout) this.findViewById(R.id.back_add_rel);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        this.inactivityTimer.shutdown();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the back key, a visible result view is hidden and the capture handler is asked to
        // restart the preview, returning false without finishing. Otherwise the activity finishes
        // and the key still goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (this.resultView.isShown()) {
                this.resultView.setVisibility(View.GONE);
                this.captureHandler.sendEmptyMessage(R.id.restart_preview);
                return false;
            }
            this.finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Stops and drops the capture handler before closing the camera driver, so the next open
     * through initCamera builds a fresh handler.
     */
    protected void onPause() {
        super.onPause();
        if (this.captureHandler != null) {
            this.captureHandler.quitSynchronously();
            this.captureHandler = null;
        }

        CameraManager.get().closeDriver();
    }

    protected void onResume() {
        super.onResume();
        this.previewView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = this.previewView.getHolder();
        // If the surface survived, the camera opens immediately; otherwise surfaceCreated opens it
        // once the surface exists.
        if (this.hasSurface) {
            this.initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Reset to null for the CaptureActivityHandler that initCamera constructs.
        this.decodeFormats = null;
        this.characterSet = null;
        this.playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService("audio");
        // Beeps only in normal ringer mode, so silent or vibrate mode turns the sound off.
        // Vibration stays on in every mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            this.playBeep = false;
        }

        this.initBeepSound();
        this.vibrate = true;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The flag guard keeps a repeated callback from opening the camera a second time.
        if (!this.hasSurface) {
            this.hasSurface = true;
            this.initCamera(holder);
        }

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is reset here; the camera itself is closed in onPause.
        this.hasSurface = false;
    }
}
