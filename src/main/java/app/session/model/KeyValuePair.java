/*
 * Declares a type constructed from a key string and a value string.
 */
package app.session.model;

public class KeyValuePair {
    public KeyValuePair(String key, String value) {
    }
}
