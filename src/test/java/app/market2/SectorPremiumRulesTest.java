/*
 * Calls SectorPremiumFragment's two private premium methods directly through reflection: it sets
 * the private rmbRate field, builds an HK and a paired PorDataStruct from nominal price strings,
 * and compares the formatted results.
 */
package app.market2;

import static org.junit.Assert.assertEquals;

import com.talrotia.library.external.struct.PorDataStruct;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AH/DTDC premium rule: (paired price x RMB rate - HK price) / HK price, in percent, signed, 3 decimals. */
@RunWith(RobolectricTestRunner.class)
public class SectorPremiumRulesTest {

    /**
     * Builds a new fragment on every call, so the rate set for one case never carries into the
     * next; rule names the private method to invoke.
     */
    private static String premium(String rule, String hk, String paired, double rate) throws Exception {
        SectorPremiumFragment page = SectorPremiumFragment.newInstance("AH");
        Field f = SectorPremiumFragment.class.getDeclaredField("rmbRate");
        f.setAccessible(true);
        f.setDouble(page, rate);
        Method m = SectorPremiumFragment.class.getDeclaredMethod(rule, PorDataStruct.class, PorDataStruct.class);
        m.setAccessible(true);
        PorDataStruct h = new PorDataStruct("H"), a = new PorDataStruct("A");
        h.setNominal(hk);
        a.setNominal(paired);
        return (String) m.invoke(page, h, a);
    }

    @Test
    public void premiumOfThePairedListingOverTheHkPrice() throws Exception {
        for (String rule : new String[]{"calcPremiumPercent", "calcPremiumRatio"}) { // AH and DTDC use the same rule
            // 9.00 x 1.2 = 10.80; 10.80 - 10.00 = 0.80; 0.80 / 10.00 = +8.000%. In the next line,
            // 7.50 x 1.2 = 9.00 gives -10.000%.
            assertEquals("+8.000%", premium(rule, "10.00", "9.00", 1.2));
            assertEquals("-10.000%", premium(rule, "10.00", "7.50", 1.2));
            assertEquals("", premium(rule, "10.00", "10.00", 1.0)); // no premium: empty
            assertEquals("", premium(rule, "", "9.00", 1.2)); // a missing price: empty
            // A zero paired price also gives an empty result rather than -100.000%.
            assertEquals("", premium(rule, "10.00", "0", 1.2));
        }
    }
}
