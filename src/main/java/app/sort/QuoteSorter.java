/*
 * A lazily created shared instance offers three sorts, all ordered by the comparator that byValue
 * builds. The two field sorts first read each element's value through read, which calls a public
 * no-argument getter by its name. Sorting happens in place on the caller's list, and
 * Collections.sort is stable, so rows with equal values keep their relative order.
 */
package app.sort;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Sorts code lists and quote rows for the market lists. A row field is named by its getter
 * ("getNominal", "getChgPercent", "getS_Premium"...), read by reflection; numbers (a "+", "%"
 * or thousands separators allowed) compare by value, other text alphabetically, and rows without
 * a value go last in either order. order "A" is ascending, anything else descending.
 */
public class QuoteSorter {

    private static QuoteSorter instance;

    /**
     * Synchronized, so two threads asking at the same time get one shared instance.
     */
    public static synchronized QuoteSorter getInstance() {
        if (instance == null) {
            instance = new QuoteSorter();
        }
        return instance;
    }

    /** sorts the codes themselves */
    public void sortCodes(List<String> codes, String order) {
        Collections.sort(codes, byValue(order));
    }

    /** sorts codes by the field that method returns on each code's row in map */
    public void sortCodes(final Map<String, ?> map, List<String> codes, final String method, String order) {
        final Comparator<Object> values = byValue(order);
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // A code missing from map reads as null and is treated like a blank value, so it
                // sorts last.
                return values.compare(read(map.get(a), method), read(map.get(b), method));
            }
        });
    }

    /** sorts rows by the field that method returns */
    public <T> void sortStructs(List<T> structs, final String method, String order) {
        final Comparator<Object> values = byValue(order);
        Collections.sort(structs, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return values.compare(read(a, method), read(b, method));
            }
        });
    }

    private static Object read(Object row, String method) {
        if (row == null || method == null || method.isEmpty()) return null;
        try {
            // getMethod finds only public methods, inherited ones included; a missing or throwing
            // getter gives null, so that row sorts as blank instead of failing the sort.
            Method m = row.getClass().getMethod(method);
            return m.invoke(row);
        } catch (Exception e) {
            return null;
        }
    }

    private static Comparator<Object> byValue(String order) {
        final boolean asc = "A".equals(order);
        return new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                String sa = a == null ? "" : a.toString().trim();
                String sb = b == null ? "" : b.toString().trim();
                boolean ea = isBlank(sa), eb = isBlank(sb);
                // This return is not negated by asc, so blanks stay last in both orders: two
                // blanks compare equal, and a blank against a value returns 1 for the blank side.
                if (ea || eb) return ea == eb ? 0 : (ea ? 1 : -1);
                Double da = number(sa), db = number(sb);
                // If either side is not numeric both compare as plain text, e.g. "10" against
                // "abc" goes by characters; "+1,200" and "950%" compare as 1200 against 950.
                int c = da != null && db != null ? Double.compare(da, db) : sa.compareTo(sb);
                return asc ? c : -c;
            }
        };
    }

    private static boolean isBlank(String s) {
        return s.isEmpty() || s.equals("-") || s.equals("--");
    }

    private static Double number(String s) {
        try {
            // Every comma, percent sign and plus sign is removed, so "+3.5%" parses to 3.5, while
            // text such as "N/A" gives null.
            return Double.valueOf(s.replace(",", "").replace("%", "").replace("+", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
