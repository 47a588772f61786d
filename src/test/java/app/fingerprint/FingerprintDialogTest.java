/*
 * Checks FingerprintDialog under Robolectric. A JVM provider registered as AndroidKeyStore lets
 * key generation and lookup by alias work. The device is marked as having a sensor, enrolled
 * prints and a secure lock screen, then the shadow sensor is driven to fail and then succeed. The
 * callback result sits in a one-element array that starts at Integer.MIN_VALUE, so "not called"
 * stays distinct from the success value 0. DeviceKeyStore's generator and store share one static
 * map, so a key generated under an alias is the one the store returns for it.
 */
package app.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MyApplication;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import testsupport.MainScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerprintDialogTest {

    @Test
    public void aWrongFingerOffersThePasswordAndAMatchingOneAnswersZero() throws Exception {
        // Registers the provider for this JVM; a lookup of the AndroidKeyStore type, or of AES key
        // generation, can resolve to it.
        Security.addProvider(new DeviceKeyStore());
        Activity activity = MainScreen.start();
        // Sensor feature, detected hardware, enrolled prints and a secure lock screen are all set,
        // so the shadows report a usable fingerprint setup.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager sensor = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        ((ShadowFingerprintManager) Shadow.extract(sensor)).setIsHardwareDetected(true);
        ((ShadowFingerprintManager) Shadow.extract(sensor)).setHasEnrolledFingerprints(true);
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        int[] result = {Integer.MIN_VALUE};

        FingerprintDialog prompt = new FingerprintDialog(activity);
        prompt.setCallback(r -> result[0] = r);
        prompt.show(3);
        ((ShadowFingerprintManager) Shadow.extract(sensor)).authenticationFails();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.fingerprint_inputPwd).isShown());
        assertEquals(Integer.MIN_VALUE, result[0]);

        ((ShadowFingerprintManager) Shadow.extract(sensor)).authenticationSucceeds();
        // The success result arrives only after the main looper runs 1300 ms of posted work, so
        // the assertion waits for that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(0, result[0]);
    }

    /** The device's key store (no AndroidKeyStore on the JVM): keeps the AES keys it generates by alias. */
    public static final class DeviceKeyStore extends Provider {
        /**
         * Static and shared by Generator and Store for the life of the JVM, so keys outlive one
         * test.
         */
        static final Map<String, Key> keys = new HashMap<>();
        public DeviceKeyStore() {
            super("AndroidKeyStore", "1.0", "device key store");
            // Registered by class name; the provider instantiates these classes by reflection, so
            // they are public static nested classes with no-argument constructors.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }
        public static final class Generator extends KeyGeneratorSpi {
            private String alias;
            @Override protected void engineInit(SecureRandom random) { }
            /**
             * Only this init form records an alias; after the other forms alias stays null, and
             * HashMap accepts null as a key.
             */
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) { alias = ((KeyGenParameterSpec) spec).getKeystoreAlias(); }
            @Override protected void engineInit(int keysize, SecureRandom random) { }
            @Override protected SecretKey engineGenerateKey() {
                // 16 random bytes give a 128-bit AES key.
                byte[] raw = new byte[16];
                new SecureRandom().nextBytes(raw);
                SecretKey key = new SecretKeySpec(raw, "AES");
                keys.put(alias, key);
                return key;
            }
        }
        public static final class Store extends KeyStoreSpi {
            /**
             * The password is ignored; the lookup is by alias alone.
             */
            @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { keys.put(alias, key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
            @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
            @Override public int engineSize() { return keys.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            /**
             * Load and store do nothing, so initialising the store with a null stream succeeds and
             * keys live only in the map.
             */
            @Override public void engineStore(OutputStream stream, char[] password) { }
            @Override public void engineLoad(InputStream stream, char[] password) { }
        }
    }
}
