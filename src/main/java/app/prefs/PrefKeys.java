package app.prefs;

/** Keys of the "PrefAll" preferences. */
public final class PrefKeys {
    /** The FCM registration token last stored (NotificationUtils.writeRegisterIdFCM). */
    public static final String FCM_TOKEN_KEY = "FCM_RegistrationId";
}
