/*
 * Caches bitmaps as JPEG files in a hidden folder under external storage, naming each file from
 * four segments of its URL. saveBitmap writes only while enough space is free; loadBitmap decodes
 * a file at reduced size, refreshes its modification time on a hit, and deletes a file that fails
 * to decode.
 */
package app.symbol.groups;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.log.Logger;

public class BitmapDiskCache {

    /**
     * Reorders the last four '/'-separated segments: "a/b/c/d/e" gives "c_d_b_e". Fewer than four
     * segments throws ArrayIndexOutOfBoundsException, which loadBitmap swallows but saveBitmap
     * does not catch.
     */
    private static String buildFileName(String url) {
        String[] arr = url.split("/");
        return arr[arr.length-3] + "_" + arr[arr.length-2] + "_" + arr[arr.length-4] + "_" + arr[arr.length-1];
    }

    private static String getCacheDirectory() {
        return getStorageRoot() + "/.MqProCache";
    }

    private static int getAvailableBytes() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Free space is the available block count times the block size, read from the external
        // storage directory even when getStorageRoot finds it unmounted.
        return (int) ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize());
    }

    public static Bitmap loadBitmap(String url) {
        try {
            String fileName = buildFileName(url);
            String dirName = getCacheDirectory();
            String fullFileName = dirName + "/" + fileName;
            File file = new File(fullFileName);
            if (file.exists() == false) {
                return null;
            }

            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Asks the decoder to subsample, so the bitmap is smaller than the stored image in
                // each dimension.
                options.inSampleSize = 3;
                bitmap = BitmapFactory.decodeFile(fullFileName, options);
                // If decodeFile returned null this call throws, the catch leaves bitmap null, and
                // the file is deleted below.
                Logger.info("FileOperationUtil", "bmp size="+bitmap.getByteCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                touchFile(fullFileName);
                return bitmap;
            } else {
                file.delete();
            }

        } catch (Exception e) {
        }
        return null;
    }

    private static String getStorageRoot() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String path = null;
        if (sdCardExist) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        // When storage isn't mounted the root is an empty string, so the cache path then begins
        // with the slash before the folder name.
        if (path == null) {
            path = "";
        }

        return path;
    }

    public static void saveBitmap(String url, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // Nothing is written while free space is under 10*1024*1024 = 10,485,760 bytes.
        if (getAvailableBytes() < 10*1024*1024) {
            return;
        }

        String fileName = buildFileName(url);
        String dirName = getCacheDirectory();
        File dir = new File(dirName);
        if (dir.exists() == false) {
            // A failed mkdirs is only logged; the write below then fails and that failure is
            // logged as well.
            if (dir.mkdirs() == false) {
                Logger.error("FileOperationUtil", "create cache file directorys failed");
            }
        }

        File file =new File(dirName + "/" + fileName);
        try {
            file.createNewFile();
            OutputStream fOut = null;
            fOut = new FileOutputStream(file);
            // An existing file of the same name is overwritten, since the stream truncates it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch(FileNotFoundException e) {
            Logger.error("FileOperationUtil", "FileNotFoundException");
        } catch(IOException e) {
            Logger.error("FileOperationUtil", "IOException");
        }
    }

    public static void touchFile(String fileName) {
        File file = new File(fileName);
        long newModifiedTime = System.currentTimeMillis();
        file.setLastModified(newModifiedTime);
    }
}
