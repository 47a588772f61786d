/*
 * Feeds the static tables the quote pages read through their registered parsers, each in its own
 * text format, and then checks the lookups DataLoadScreen answers from them. Every query relies on
 * a load made earlier in the same test.
 */
package com.talrotia.library.storage.staticdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrotia.library.android.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The static tables the quote pages read (4 A+H pairs, 8 warrants by underlying, 9 ADR codes, 19 funds, 40 RMB counters): the lookups they make. */
@RunWith(RobolectricTestRunner.class)
public class QuoteTablesTest {

    /**
     * Looks up the parser registered under the table's code and hands it the table text, then adds
     * the code to AppHelper.selectedCodes; an unregistered code makes get return null and the call
     * throws.
     */
    private static void load(String code, String table) {
        DataLoadScreen.getParserRegistry().get(code).parse(code, "108", table);
        AppHelper.selectedCodes.add(code);
    }

    @Test
    public void tablesGiveTheQuotePagesTheirMarketTypesAndRelatedCodes() {
        // As the assertions read this table, an underlying (700, HSI) is followed by
        // comma-separated "code KIND" entries that resolve to it, and groups are split by pipes.
        load("8", "1|5,10002 PUT|700,10001 CALL,12703 WAR_INL|HSI,60001 BULL,60002 BEAR");
        // HK stocks are 0, warrants 1, CBBCs 2; an inline warrant is a warrant too, and only it counts as inline
        assertEquals(0, DataLoadScreen.getOptionType("1"));
        assertEquals(0, DataLoadScreen.getOptionType("700"));
        assertEquals(1, DataLoadScreen.getOptionType("10001"));
        assertEquals(1, DataLoadScreen.getOptionType("12703"));
        assertEquals(2, DataLoadScreen.getOptionType("60002"));
        // A code that appears in no loaded table gives -1; the underlyings 1 and 700 give 0, as HK
        // stocks do.
        assertEquals(-1, DataLoadScreen.getOptionType("941"));
        assertTrue(DataLoadScreen.isWarrantInl("12703"));
        assertFalse(DataLoadScreen.isWarrantInl("10001"));
        assertEquals("700", DataLoadScreen.getUnderlyingCode("10001"));
        assertEquals("HSI", DataLoadScreen.getUnderlyingCode("60001"));

        // A+H: both ways between the H code and the A code; the exchange is kept by the A code's name
        load("4", "02318,A.601318,SSE|00347,A.000898,SZSE");
        assertEquals("A.601318", DataLoadScreen.getNameByCode("02318"));
        assertEquals("00347", DataLoadScreen.lookupCodeMapping("A.000898"));
        assertNull(DataLoadScreen.lookupCodeMapping("A.600519"));

        // RMB counters (40): the symbol is the third field; ADR codes (9) and funds (19) are plain lists
        load("40", "00700|TENCENT|80700|CNY#00005|HSBC|85005|CNY");
        assertEquals("80700", DataLoadScreen.lookupSymbolMapping("00700"));
        assertEquals("00005", DataLoadScreen.lookupSymbolMapping("85005"));
        load("9", "09988|00700");
        assertTrue(DataLoadScreen.isInCodeArray("09988"));
        assertFalse(DataLoadScreen.isInCodeArray("00941"));
        load("19", "02800|03033");
        assertTrue(DataLoadScreen.isPlainCode("03033"));
        assertFalse(DataLoadScreen.isPlainCode("00700"));
    }
}
