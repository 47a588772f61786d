package com.talrotia.android.iq.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MyApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import testsupport.MainScreen;
import testsupport.OnScreen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MyApplication.class)
public class QrGalleryScanTest {

    /** The back button and the album entry say their words; a QR picture chosen from the gallery comes back as its text. */
    @Test
    public void aQrPictureChosenFromTheGalleryComesBackAsItsText() throws Exception {
        MainScreen.start();
        // the device's media player plays the beep it is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // the chosen picture: a QR code made with zxing, saved as PNG
        BitMatrix m = new QRCodeWriter().encode("https://web.example/fund?id=42", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap qr = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) qr.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        File png = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) { qr.compress(Bitmap.CompressFormat.PNG, 100, out); }
        // the device's media store answers the picked Uri with the file's path in its DATA column
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Gallery.path = png.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        MipcaActivityCapture screen = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        assertEquals(screen.getString(R.string.setting_back), ((Button) screen.findViewById(R.id.back_btn)).getText().toString()); // the back button says what it does
        View album = screen.findViewById(R.id.back_add_rel); // the gallery entry: a height inside the window, and its word
        assertTrue(OnScreen.laidOut(screen, album) && screen.getString(R.string.qr_pick_album).contentEquals(((TextView) ((ViewGroup) album).getChildAt(0)).getText()));

        screen.findViewById(R.id.back_add_rel).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // the decode runs on its own thread and answers through the main looper
        for (long end = System.currentTimeMillis() + 10000; !screen.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("https://web.example/fund?id=42", shadowOf(screen).getResultIntent().getStringExtra("result"));
    }

    /** A chosen file that is no picture: the progress goes and the scan's failure shows. */
    @Test
    public void aChosenFileThatIsNoPictureShowsTheScanFailed() throws Exception {
        MainScreen.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        File text = File.createTempFile("notes", ".png");
        Files.write(text.toPath(), "no picture".getBytes());
        Gallery.path = text.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        MipcaActivityCapture screen = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        screen.findViewById(R.id.back_add_rel).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        for (long end = System.currentTimeMillis() + 10000; !"Scan failed!".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Scan failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || screen.isFinishing());
    }

    /** The device's media store: one picture, the file at path. */
    public static final class Gallery extends ContentProvider {
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
