/*
 * Calls TfaLoginHelper's private static setExchangeFlags by reflection with two exchange lists in
 * turn, and checks the AppConfig flags each call leaves behind. Both calls share one set of static
 * flags, so the second group of assertions also shows that flags raised by the first list are
 * cleared again and not kept.
 */
package app.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.trade2.AppConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The rule the trading login rests on: the reply's exchange list sets the trade flags (TfaLoginHelper.setExchangeFlags). */
public class LoginRulesTest {

    @Test
    public void exchangeListSetsTheTradeFlags() throws Exception {
        Method flags = TfaLoginHelper.class.getDeclaredMethod("setExchangeFlags", ArrayList.class);
        flags.setAccessible(true);
        ArrayList<String> list = new ArrayList<>(Arrays.asList("HKG", "US", "SGX"));
        // A null receiver works because the method is static, and the ArrayList argument matches
        // the parameter type it was looked up by.
        flags.invoke(null, list);
        assertTrue(AppConfig.supportsUsMarket && AppConfig.supportsGlobalMarkets && AppConfig.hasExtraExchanges);
        assertFalse(AppConfig.supportsAShares || AppConfig.noExtraExchanges);
        assertEquals(3, list.size()); // the caller's list stays whole
        flags.invoke(null, new ArrayList<>(Arrays.asList("HKG", "ASHG")));
        assertTrue(AppConfig.supportsAShares && AppConfig.noExtraExchanges);
        assertFalse(AppConfig.supportsUsMarket || AppConfig.supportsGlobalMarkets || AppConfig.hasExtraExchanges);
    }
}
