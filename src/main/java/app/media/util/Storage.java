/*
 * Stream helpers: a quiet close, a buffered copy that a progress callback can cut short, and a
 * drain-and-close. copyStream consults shouldAbort before reading and after each chunk.
 */
package app.media.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Storage {
    public static interface ProgressChecker {
        boolean check(int current, int total);
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored and any close failure is swallowed.
        if(closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                ;
            }
        }
    }

    public static boolean copyStream(InputStream input, OutputStream output, ProgressChecker checker, int bufferSize) throws IOException {
        // available() is only an estimate; when it gives 0 or less, 512000 is the total handed to
        // the checker.
        int total = input.available();
        if(total <= 0) {
            total = 512000;
        }

        byte[] buffer = new byte[bufferSize];
        // A declining checker aborts before anything is read, since 0% is below 75%.
        if(shouldAbort(checker, 0, total)) {
            return false;
        } else {
            int copied = 0;

            int read;
            while((read = input.read(buffer, 0, bufferSize)) != -1) {
                output.write(buffer, 0, read);
                copied += read;
                if(shouldAbort(checker, copied, total)) {
                    // On abort the output is not flushed and neither stream is closed; the caller
                    // still owns both.
                    return false;
                }
            }

            output.flush();
            return true;
        }
    }

    public static void drainStream(InputStream input) {
        byte[] buffer = new byte[32768];

        try {
            while(true) {
                int read = input.read(buffer, 0, 32768);
                if(read == -1) {
                    break;
                }
            }
        } catch (IOException e) {
            ;
        } finally {
            // Runs after both the normal end and an IOException, so the input is always closed.
            closeQuietly(input);
        }

    }

    // Aborts only when the checker declines and less than 75% has been copied.
    private static boolean shouldAbort(ProgressChecker checker, int current, int total) {
        return checker != null && !checker.check(current, total)?current * 100 / total < 75:false;
    }
}
