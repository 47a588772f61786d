package gcm;

/** Keys of the push registration kept in the "PrefAll" preferences before FCM (NotificationUtils reads and clears them). */
public final class GcmPrefs {
    /** The old GCM registration id; FCM's token is kept under NotificationUtils' own key. */
    public static final String REG_ID_KEY = "registration_id";
}
