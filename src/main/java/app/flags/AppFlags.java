/*
 * Static mutable switches; only active is volatile, so only its writes are promptly visible to
 * other threads.
 */
package app.flags;

/**
 * Process-wide switches of the streaming core: DEBUG/debugMode turn on its extra logging, active is
 * cleared whenever a ProcessorConfig gets a new cache store.
 */
public class AppFlags {
    public static boolean DEBUG = false;
    public static boolean debugMode = false;
    public static volatile boolean active = false;
}
