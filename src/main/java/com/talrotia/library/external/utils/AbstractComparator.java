/*
 * Null-aware comparison helpers that sort codes, numbers and names in one shared direction set
 * through setAsc. Each method puts present values before missing ones, whatever the direction. For
 * names, an empty string counts as missing. For two present values, each method multiplies their
 * natural order by the direction so that it runs ascending or descending.
 */
package com.talrotia.library.external.utils;

import androidx.annotation.Keep;

public class AbstractComparator {
    /**
     * -1 for ascending; 1 for descending
     */
    public int direction;
    int initialValue = -1;
    boolean asec = false;

    /**
     * Compares numerically when both strings parse as int, and otherwise by String.compareTo on
     * the raw text. In ascending order (direction -1), "9" against "10" gives -1 * -(9 - 10) = -1,
     * so "9" sorts first. Until setAsc is called, direction is 0, so every pair of non-null values
     * compares equal.
     */
    @Keep
    public int compareCode(String s1, String s2) {
        if (s1 != null && s2 != null) {
            int c1, c2;
            try {
                c1 = Integer.parseInt(s1);
                c2 = Integer.parseInt(s2);
                return direction * -(c1 - c2);
            } catch (NumberFormatException e) {
                return direction * -(s1.compareTo(s2));
            }
        } else {
            if (s1 != null) {
                return -1;
            } else if (s2 != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Keep
    public int compareDouble(Double d1, Double d2) {
        // Only the sign of d1 - d2 is used. A positive difference returns -direction, so with
        // direction -1 the larger value sorts after the smaller one, giving ascending order.
        if (d1 != null && d2 != null) {

            double c = d1 - d2;
            if (c > 0) {
                return -direction;
            } else if (c < 0) {
                return direction;
            } else {
                return 0;
            }
        } else {
            if (d1 != null) {
                return -1;
            } else if (d2 != null) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    @Keep
    public int compareInt(Integer i1, Integer i2) {

        if (i1 != null && i2 != null) {
            int c = i1 - i2;
            if (c > 0) {
                return -direction;
            } else if (c < 0) {
                return direction;
            } else {
                return 0;
            }
        } else {
            if (i1 != null) {
                return -1;
            } else if (i2 != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Keep
    public int compareLong(Long l1, Long l2) {

        if (l1 != null && l2 != null) {
            long c = l1 - l2;
            if (c > 0) {
                return -direction;
            } else if (c < 0) {
                return direction;
            } else {
                return 0;
            }
        } else {
            if (l1 != null) {
                return -1;
            } else if (l2 != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Keep
    public int compareName(String name1, String name2) {
        // Empty strings are treated like null, so a blank name sorts after any real name in either
        // direction.
        if (name1 != null && !name1.equals("") && name2 != null && !name2.equals("")) {
            return direction * -name1.compareTo(name2);
        } else {
            if (name1 != null && !name1.equals("")) {
                return -1;
            } else if (name2 != null && !name2.equals("")) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Must run before the comparisons give any order. true sets direction to -1 (ascending) and
     * false sets it to 1 (descending).
     */
    @Keep
    public void setAsc(boolean asec) {
        this.asec = asec;
        direction = asec ? -1 : 1;
    }

}
