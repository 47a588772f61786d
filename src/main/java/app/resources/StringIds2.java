/*
 * Holds three int constants as public static final fields.
 */
package app.resources;

public final class StringIds2 {
   public static final int strResA = 2131755547;
   public static final int strResB = 2131755548;
   public static final int strResC = 2131755549;
}
