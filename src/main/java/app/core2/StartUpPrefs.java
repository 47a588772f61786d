/*
 * Reads and writes a single boolean flag in a private prefs file. The flag reads false until
 * setNewsTopicMigrationCompleted stores true. apply makes the new value visible in memory at once
 * and writes it to disk later.
 */
package app.core2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One-time start-up steps that must run once per install (Welcome: the FCM news topic moving from
 * 105 to 205), remembered in their own prefs file.
 */
public class StartUpPrefs {
    private static final String PREFS = "StartUpPrefs";
    private static final String NEWS_TOPIC_MIGRATION = "newsTopicMigrationCompleted";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isNewsTopicMigrationCompleted(Context context) {
        // Reads false on a fresh install or after the app's data is cleared.
        return prefs(context).getBoolean(NEWS_TOPIC_MIGRATION, false);
    }

    public static void setNewsTopicMigrationCompleted(Context context, boolean completed) {
        prefs(context).edit().putBoolean(NEWS_TOPIC_MIGRATION, completed).apply();
    }
}
