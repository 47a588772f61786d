/*
 * Static helpers that keep no state and take the context and uri directly. getMimeType prefers the
 * content resolver's type and falls back to the file extension. getFileName prefers the provider's
 * display name and falls back to the last path segment. The two base64 helpers read or compress
 * the whole content into memory before encoding it.
 */
package app.core2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picked file (content: or file: uri) for the chat and web uploads: its mime type, its
 * display name and its bytes as base64 without line breaks; bitmaps are sent as JPEG.
 */
public class MediaUtils {

    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String type = context.getContentResolver().getType(uri);
            if (type != null) return type;
        }
        // Also reached for file: uris and for content uris whose provider gives no type. For
        // example, "photo.JPG" yields the extension "JPG", which is lowercased to "jpg" below and
        // maps to image/jpeg.
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        // Falls back to the generic binary type, so this method never returns null.
        return type != null ? type : "application/octet-stream";
    }

    public static String getFileName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    // A null display name falls through to the path-based name below.
                    if (cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
                } finally {
                    // The cursor is closed even when the method returns from inside the try.
                    cursor.close();
                }
            }
        }
        String path = uri.getPath();
        // Keeps everything after the last slash, so "/storage/a/b.pdf" gives "b.pdf". A path with
        // no slash is returned whole, because lastIndexOf gives -1 and the substring starts at 0.
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Null when the uri can't be read. */
    public static String readUriAsBase64(Context context, Uri uri) {
        // Any I/O or runtime failure while opening or reading ends in the catch below, and the
        // method returns null instead of throwing.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always compressed as JPEG at quality 90, so any transparency in the bitmap is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Judges the file only by the extension in the path, never by its content.
     */
    public static boolean isImageFile(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type != null && type.startsWith("image/");
    }
}
