/*
 * Caches QuoteRecords by security code and merges partial static data into them. update creates a
 * record only for a new code that comes with board lot and currency, and otherwise overwrites a
 * field only when the incoming value is not blank or a dash placeholder; find returns the cached
 * record or null.
 */
package app.quote7;

import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;

public class StockCache {
    /**
     * Records are changed in place on later updates, so a record returned by find reflects them.
     */
    private HashMap<String, QuoteRecord> securities = new HashMap<>();

    private static String nonEmptyOrNull(String s) {
        return (s == null || s.equals("") || s.equals("-") || s.equals("--")) ? null : s;
    }

    private boolean isEmpty(String s) {
        return (s == null || s.equals("") || s.equals("-") || s.equals("--"));
    }

    // Picks the name for the current language, falling back to the English name.
    public static String pickDisplayName(Object tc, Object sc, Object eng) {
        // The Object arguments are cast to String, so a non-String argument throws
        // ClassCastException.
        String tcName = nonEmptyOrNull((String) tc);
        String scName = nonEmptyOrNull((String) sc);
        String engName = nonEmptyOrNull((String) eng);

        if (tcName == null && scName == null && engName == null) return "";

        // Under SC with tc "A", sc missing and eng "B", the result is "B"; any language other than
        // SC or TC uses English only.
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            return scName != null ? scName : (engName != null ? engName : "");
        } else if (SettingHelper.checkLan(SettingHelper.TC)) {
            return tcName != null ? tcName : (engName != null ? engName : "");
        } else {
            return engName != null ? engName : "";
        }
    }

    public void update(String code, String nameTc, String nameSc, String nameEng, String boardLot, String currency, String spreadType, String quoteType) {
        if (!isEmpty(code)) {
            QuoteRecord record;
            if (securities == null) {
                securities = new HashMap<>();
            }
            if (securities.containsKey(code)) {
                record = securities.get(code);
            } else {
                // A new entry is only created when board lot and currency are present
                if (isEmpty(boardLot) || isEmpty(currency) || (spreadType != null && isEmpty(spreadType))) return;
                record = new QuoteRecord();
            }
            record.code = code;
            // Incoming blanks keep the stored value, so a partial update never erases a name.
            record.nameTc = isEmpty(nameTc) ? record.nameTc : nameTc;
            record.nameSc = isEmpty(nameSc) ? record.nameSc : nameSc;
            record.nameEng = isEmpty(nameEng) ? record.nameEng : nameEng;
            // Recomputed on every update from the merged names, using the language current at that
            // moment.
            record.name = pickDisplayName(record.nameTc, record.nameSc, record.nameEng);
            record.boardLot = isEmpty(boardLot) ? record.boardLot : boardLot;
            record.currency = isEmpty(currency) ? record.currency : currency;
            record.spreadType = isEmpty(spreadType) ? record.spreadType : spreadType;
            record.quoteType = isEmpty(quoteType) ? record.quoteType : quoteType;
            securities.put(code, record);
        }
    }

    public QuoteRecord find(String code) {
        if (code != null && !code.equals("")) {
            if (securities.containsKey(code)) {
                return securities.get(code);
            }
        }
        return null;
    }
}
