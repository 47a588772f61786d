/*
 * Wraps one private SharedPreferences file with typed puts and gets. The setters write through
 * apply, which returns before the disk write; reset uses commit, so the clear is finished when it
 * returns. Values are stored as an int, as text or as Gson JSON, and each must be read back with
 * its matching getter.
 */
package com.talrotia.library.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.quote7.QuoteRecord;

/**
 * The order tickets' draft store: the last code, price, quantity, order type and searched quote
 * of each ticket, kept in one preferences file so that a ticket opens as it was left. Logout
 * clears it (reset).
 */
public class PrefsUtil {
    private static final String PREFS_NAME = "TradeTicketDraft";
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stores an int as an int and any other value as its text. */
    public static void put(Context context, String key, Object value) {
        // Example: put(ctx, key, 100) stores the int 100, while put(ctx, key, 12.5) stores the
        // text "12.5", which getInt cannot read back.
        if (value instanceof Integer) {
            prefs(context).edit().putInt(key, (Integer) value).apply();
        } else {
            // A null value is passed on as null text, which SharedPreferences treats as removing
            // the key.
            putString(context, key, value == null ? null : String.valueOf(value));
        }
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The stored text, or "" when none. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** The stored int, or -1 when none (the tickets' "unset"). */
    public static int getInt(Context context, String key) {
        // A stored -1 reads the same as a missing key.
        return prefs(context).getInt(key, -1);
    }

    /** Stores the quote as JSON; null removes it. */
    public static void putObject(Context context, String key, QuoteRecord record) {
        if (record == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            putString(context, key, GSON.toJson(record));
        }
    }

    /** The stored quote, or null when none or unreadable. */
    public static QuoteRecord getObject(Context context, String key) {
        String json = prefs(context).getString(key, null);
        // An empty string counts as no stored quote.
        if (json == null || json.isEmpty()) return null;
        try {
            return GSON.fromJson(json, QuoteRecord.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Writes the pending changes to disk now. */
    public static void commit(Context context) {
        prefs(context).edit().commit();
    }

    /** Drops every draft (on logout). */
    public static void reset(Context context) {
        prefs(context).edit().clear().commit();
    }
}
