/*
 * Forces DesEncryptor's class initialisation; later calls find the class already initialised and
 * do nothing.
 */
package crypto;

import app.log.DesEncryptor;

/**
 * Readies the app's cipher before Reconnect drops and re-opens the session: DesEncryptor sets up
 * its DESede cipher in its static initialiser, so loading the class here (on Reconnect's worker
 * thread) keeps that work off the later request path.
 */
public final class EncryptionKeyLoader {
    public static void load() {
        try {
            // true asks for static initialisation, which loading alone would not run; a missing
            // class is only printed.
            Class.forName(DesEncryptor.class.getName(), true, EncryptionKeyLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
