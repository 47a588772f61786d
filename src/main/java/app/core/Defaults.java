/*
 * Defines a zero constant; loading the class builds and discards a list and a US-locale calendar.
 */
package app.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Defaults {

    public static final int ZERO = 0;

    static {
        new ArrayList<>();
        Calendar.getInstance(Locale.US);
    }
}
