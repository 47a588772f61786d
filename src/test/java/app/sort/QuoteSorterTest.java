/*
 * Exercises QuoteSorter's singleton. sortCodes on a plain list orders the strings by "A" or "D".
 * The map-based overload looks up each code's PorDataStruct, reads the getter named by its string,
 * and orders by that value, keeping empty values last in both directions.
 */
package app.sort;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.talrotia.library.external.struct.PorDataStruct;

public class QuoteSorterTest {
    @Test
    public void codesSortAscendingOrDescending() {
        List<String> codes = new ArrayList<>(Arrays.asList("00700", "00005", "02800"));
        QuoteSorter.getInstance().sortCodes(codes, "A");
        assertEquals(Arrays.asList("00005", "00700", "02800"), codes);
        QuoteSorter.getInstance().sortCodes(codes, "D");
        assertEquals(Arrays.asList("02800", "00700", "00005"), codes);
    }

    @Test
    public void rowsSortByFieldValueWithEmptyValuesLast() {
        Map<String, PorDataStruct> rows = new HashMap<>();
        // Values are compared as numbers, not text: descending as text would give 3.04, 12.5, 101,
        // while the expected order is 101, 12.5, 3.04.
        String[][] data = {{"00005", "12.5"}, {"00700", "3.04"}, {"00941", ""}, {"01299", "101"}};
        for (String[] d : data) {
            PorDataStruct s = new PorDataStruct(d[0]);
            s.setNominal(d[1]);
            rows.put(d[0], s);
        }
        // The list starts in HashMap key order, so the result depends only on the sort and not on
        // insertion order.
        List<String> codes = new ArrayList<>(rows.keySet());
        QuoteSorter.getInstance().sortCodes(rows, codes, "getNominal", "D");
        assertEquals(Arrays.asList("01299", "00005", "00700", "00941"), codes);
        QuoteSorter.getInstance().sortCodes(rows, codes, "getNominal", "A");
        // Ascending reverses only the non-empty values; 00941, with an empty nominal, stays at the
        // end either way.
        assertEquals(Arrays.asList("00700", "00005", "01299", "00941"), codes);
    }
}
