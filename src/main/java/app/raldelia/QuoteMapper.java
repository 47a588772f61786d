/*
 * Static helpers that turn raw quote data into display form. setChangeIcon picks a themed up or
 * down arrow for a change-sign string, while getStockTypeLabel and getStockTypeShortLabel map
 * trading-status codes to long or short resource labels. parseDateEntries splits comma-separated
 * history rows into a list of maps plus parallel date-label and value lists. fillQuoteStruct and
 * fillIndexStruct copy a field map keyed by numeric string ids into a PorDataStruct, formatting
 * each value and setting only the fields whose keys are present. Every method except
 * parseDateEntries reads the theme, language or string resources through AppHelper.
 */
package app.raldelia;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import k4.VcmData;
import app.resources.ResIds;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteMapper {
    public static int styleIndex = 0;

    public static void setChangeIcon(String cgsign, ImageView img) {
        try {
            // Null, empty and the literal text "null" are ignored, leaving the image unchanged.
            if (cgsign != null && !"".equals(cgsign) && !"null".equals(cgsign)) {
                // The theme is read before the sign is parsed, so a non-numeric sign still obtains
                // and recycles the attributes; the parse then throws, the catch prints it and the
                // image stays as it was.
                TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(new int[]{
                        ResIds.AttrIds.upArrowIcon,
                        ResIds.AttrIds.downArrowIconAlt,
                        ResIds.AttrIds.upArrowIconAlt,
                        ResIds.AttrIds.downArrowIcon
                });
                Drawable upBlue = a.getDrawable(0);
                Drawable downRed = a.getDrawable(1);
                Drawable upRed = a.getDrawable(2);
                Drawable downBlue = a.getDrawable(3);
                a.recycle();
                // Sign 1 shows an up arrow and 2 a down arrow; any other number changes nothing.
                int sign = Integer.parseInt(cgsign);
                if (sign == 1) {
                    // upDownColor 0 uses the upArrowIcon and downArrowIcon attributes; any other
                    // value uses the Alt pair.
                    if (SettingHelper.upDownColor == 0) {
                        img.setImageDrawable(upBlue);
                    } else {
                        img.setImageDrawable(upRed);
                    }
                } else if (sign == 2) {
                    if (SettingHelper.upDownColor == 0) {
                        img.setImageDrawable(downBlue);
                    } else {
                        img.setImageDrawable(downRed);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    static void parseDateEntries(List<String> entries, List<HashMap<String, String>> result, List<String> values, List<String> labels) {
        // SimpleDateFormat built without a locale or zone formats in the device's default time
        // zone; a new instance is made on each call.
        DateFormat formatter = new SimpleDateFormat("dd/MM");
        for (String entry : entries) {
            try {
                // Each entry is expected as millis,dq,dl,tt; fields beyond the fourth are ignored.
                String[] split = entry.split(",");
                HashMap<String, String> map = new HashMap<>();
                
                // An entry with fewer than four fields or a non-numeric timestamp throws before
                // anything is added, so it is skipped whole and the three output lists stay the
                // same length and index-aligned.
                String date = formatter.format(new Date(Long.parseLong(split[0])));
                map.put("date", date);
                map.put("dq", split[1]);
                map.put("dl", split[2]);
                map.put("tt", split[3]);
                
                labels.add(date);
                // values receives the same second field that is stored under "dq".
                values.add(split[1]);
                result.add(map);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static String getStockTypeLabel(String stockType) {
        // Null or empty returns ""; an unrecognized code also returns "", since label keeps its
        // initial value.
        String label = "";
        boolean isDividend = false;
        if (TextUtils.isEmpty(stockType)) {
            return "";
        } else if (stockType.equals("N")) {
            label = AppHelper.getString2(ResIds.StringIds.normalLabel);
        } else if (stockType.equals("XR")) {
            isDividend = true;
            label = AppHelper.getString2(ResIds.StringIds.xrLabel);
        } else if (stockType.equals("XD")) {
            isDividend = true;
            label = AppHelper.getString2(ResIds.StringIds.xdLabel);
        } else if (stockType.equals("DR")) {
            isDividend = true;
            label = AppHelper.getString2(ResIds.StringIds.drLabel);
        } else if (stockType.equals("PT")) {
            label = AppHelper.getString2(ResIds.StringIds.ptLabel);
        } else if (stockType.equals("S*ST")) {
            label = AppHelper.getString2(ResIds.StringIds.stWarningLabel);
        } else if (stockType.equals("SST")) {
            label = AppHelper.getString2(ResIds.StringIds.stWarningLabel);
        } else if (stockType.equals("*ST")) {
            label = AppHelper.getString2(ResIds.StringIds.stWarningLabel);
        } else if (stockType.equals("ST")) {
            label = AppHelper.getString2(ResIds.StringIds.stWarningLabel);
        } else if (stockType.equals("S")) {
            label = AppHelper.getString2(ResIds.StringIds.sLabel);
        } else if (stockType.equals("NST")) {
            label = AppHelper.getString2(ResIds.StringIds.nstLabel);
        } else if (stockType.equals("退市")) {
            label = AppHelper.getString2(ResIds.StringIds.delistedLabel);
        }
        // Only XR, XD and DR set isDividend, adding the literal marker "diviend|" before the
        // label; for example "XD" returns that marker followed by the xdLabel text.
        return isDividend ? "diviend|" + label : label;
    }

    /**
     * Same codes, marker and empty-string fallbacks as getStockTypeLabel, using the short-label
     * resources.
     */
    public static String getStockTypeShortLabel(String stockType) {
        String label = "";
        boolean isDividend = false;
        if (TextUtils.isEmpty(stockType)) {
            return "";
        } else if (stockType.equals("N")) {
            label = AppHelper.getString2(ResIds.StringIds.normalShortLabel);
        } else if (stockType.equals("XR")) {
            isDividend = true;
            label = AppHelper.getString2(ResIds.StringIds.xrShortLabel);
        } else if (stockType.equals("XD")) {
            isDividend = true;
            label = AppHelper.getString2(ResIds.StringIds.xdShortLabel);
        } else if (stockType.equals("DR")) {
            isDividend = true;
            label = AppHelper.getString2(ResIds.StringIds.drShortLabel);
        } else if (stockType.equals("PT")) {
            label = AppHelper.getString2(ResIds.StringIds.ptShortLabel);
        } else if (stockType.equals("S*ST")) {
            label = AppHelper.getString2(ResIds.StringIds.stWarningShortLabel);
        } else if (stockType.equals("SST")) {
            label = AppHelper.getString2(ResIds.StringIds.stWarningShortLabel);
        } else if (stockType.equals("*ST")) {
            label = AppHelper.getString2(ResIds.StringIds.stWarningShortLabel);
        } else if (stockType.equals("ST")) {
            label = AppHelper.getString2(ResIds.StringIds.stWarningShortLabel);
        } else if (stockType.equals("S")) {
            label = AppHelper.getString2(ResIds.StringIds.sShortLabel);
        } else if (stockType.equals("NST")) {
            label = AppHelper.getString2(ResIds.StringIds.nstShortLabel);
        } else if (stockType.equals("退市")) {
            label = AppHelper.getString2(ResIds.StringIds.delistedShortLabel);
        }
        return isDividend ? "diviend|" + label : label;
    }

    public static void fillQuoteStruct(String code, PorDataStruct struct, Map<String, Object> map) {
        String text;
        // Fields are set only for keys present in the map; absent keys leave the struct's current
        // values untouched, so a partial map changes only what it carries.
        struct.setCode(code);
        if (map.containsKey("315")) {
            struct.setNamePrefix(StockDisplayUtil.stripTrailingTwo(map));
        }
        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            // The name is chosen by language from keys 2, 3 and 4; the call runs when any one of
            // them is present, and absent keys pass null from get.
            struct.setName(AppHelper.selectByLanguage(
                    map.get("2"),
                    map.get("3"),
                    map.get("4")));
        }
        if (map.containsKey("9")) {
            // A key present with a null value sets the field to "" instead of formatting; record
            // and yearly prices use two decimals here.
            text = map.get("9") == null ? "" : StringUtil.formatFixed4(map.get("9"), 2);
            struct.setRecordHigh(text);
        }
        if (map.containsKey("10")) {
            text = map.get("10") == null ? "" : StringUtil.formatFixed4(map.get("10"), 2);
            struct.setRecordLow(text);
        }
        if (map.containsKey("11")) {
            text = map.get("11") == null ? "" : StringUtil.formatFixed4(map.get("11"), 2);
            struct.setYearHigh(text);
        }
        if (map.containsKey("12")) {
            text = map.get("12") == null ? "" : StringUtil.formatFixed4(map.get("12"), 2);
            struct.setYearLow(text);
        }
        if (map.containsKey("34")) {
            // Nominal (34) has no null guard, so the raw value, null included, goes straight to
            // formatRounded.
            struct.setNominal(StringUtil.formatRounded(map.get("34"), 2));
        }
        if (map.containsKey("40")) {
            text = map.get("40") == null ? "" : StringUtil.formatDecimalWithSign(map.get("40"), 2, true);
            struct.setChg(text);
        }
        if (map.containsKey("36")) {
            // The percentage change is wrapped as "(" + text + "%)", so formatter output such as
            // "+1.25" becomes "(+1.25%)".
            text = map.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(map.get("36"), 2, true) + "%)";
            struct.setChgPercent(text);
        }
        if (map.containsKey("327")) {
            struct.setLimitFlag(StockDisplayUtil.getMapString(map, "327"));
        }
        if (map.containsKey("37")) {
            // Turnover (37) and volume (38) are cast to Long and market cap (18) and P/E (43) to
            // Double; any other type throws ClassCastException, which is not caught here and
            // leaves every later field unset.
            text = map.get("37") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) map.get("37"), 2);
            struct.setTurnover(text);
        }
        if (map.containsKey("41")) {
            text = map.get("41") == null ? "" : StringUtil.formatFixed4(map.get("41"), 2);
            struct.setHigh(text);
        }
        if (map.containsKey("42")) {
            text = map.get("42") == null ? "" : StringUtil.formatFixed4(map.get("42"), 2);
            struct.setLow(text);
        }
        if (map.containsKey("55")) {
            // Dividend yield is formatted even when null and gets "%" only if the result is
            // non-empty, so an empty value stays empty instead of becoming a bare "%".
            text = StringUtil.formatDecimalWithSign(map.get("55"), 2, false);
            if (!TextUtils.isEmpty(text)) {
                text += "%";
            }
            struct.setDividendYield(text);
        }
        if (map.containsKey("18")) {
            struct.setMarketCap(StringUtil.formatAbbreviatedUnits((Double) map.get("18"), 2));
        }
        if (map.containsKey("43")) {
            text = map.get("43") == null ? "" : StringUtil.formatAbbreviatedUnits((Double) map.get("43"), 2);
            struct.setPeRatio(text);
        }
        if (map.containsKey("38")) {
            text = map.get("38") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) map.get("38"), 2);
            struct.setVolume(text);
        }
        if (map.containsKey("319")) {
            struct.setStatus(StockDisplayUtil.getMapString(map, "319"));
        }
        if (map.containsKey("286")) {
            // String concatenation turns a null value into the text "null".
            struct.setSuspendedFlag("" + map.get("286"));
        }
        if (map.containsKey("422")) {
            // Key 422 carries a VcmData object; only its status is kept, and a null object leaves
            // the special status unchanged.
            VcmData depth = (VcmData) map.get("422");
            if (depth != null) {
                struct.setSpecialStatus(depth.getStatus());
            }
        }
        if (map.containsKey("49")) {
            struct.setPrevClose(StringUtil.formatDecimalSigned(map.get("49"), 2, 4, false));
        }
        if (map.containsKey("438")) {
            struct.setTagText(StockDisplayUtil.getMapString(map, "438"));
        }
    }

    /**
     * Index version of fillQuoteStruct: prices with 3 decimals, and field 437 instead of 438.
     */
    static void fillIndexStruct(String s, PorDataStruct d, Map<String, Object> m) {
        d.setCode(s);
        // Description (223) is filled only for indexes; a null value gives "" because the append
        // is guarded.
        if (m.containsKey("223")) {
            String text = "";
            Object value = m.get("223");
            if(value != null) {
                text += m.get("223");
            }
            d.setDescription(text);
        }
        if (m.containsKey("2") || m.containsKey("3") || m.containsKey("4")) {
            d.setName(AppHelper.selectByLanguage(m.get("2"), m.get("3"), m.get("4")));
        }
        // Record and yearly highs and lows stay at two decimals, unlike the three-decimal current
        // prices below.
        if (m.containsKey("9")) {
            String text = m.get("9") == null ? "" : StringUtil.formatFixed4(m.get("9"), 2);
            d.setRecordHigh(text);
        }
        if (m.containsKey("10")) {
            String text = m.get("10") == null ? "" : StringUtil.formatFixed4(m.get("10"), 2);
            d.setRecordLow(text);
        }
        if (m.containsKey("11")) {
            String text = m.get("11") == null ? "" : StringUtil.formatFixed4(m.get("11"), 2);
            d.setYearHigh(text);
        }
        if (m.containsKey("12")) {
            String text = m.get("12") == null ? "" : StringUtil.formatFixed4(m.get("12"), 2);
            d.setYearLow(text);
        }
        if (m.containsKey("49")) {
            d.setPrevClose(StringUtil.formatRounded(m.get("49"), 3));
        }
        if (m.containsKey("34")) {
            d.setNominal(StringUtil.formatRounded(m.get("34"), 3));
        }
        if (m.containsKey("40")) {
            String text = m.get("40") == null ? "" : StringUtil.formatDecimalWithSign(m.get("40"), 3, true);
            d.setChg(text);
        }
        // The percentage change keeps two decimals and the same "(...%)" wrapping as quotes.
        if (m.containsKey("36")) {
            String text = m.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(m.get("36"), 2, true) + "%)";
            d.setChgPercent(text);
        }
        // The same Long and Double casts as in fillQuoteStruct apply to 37, 38 and 43, with the
        // same uncaught ClassCastException on other types.
        if (m.containsKey("37")) {
            String text = m.get("37") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) m.get("37"), 2);
            d.setTurnover(text);
        }
        if (m.containsKey("41")) {
            String text = m.get("41") == null ? "" : StringUtil.formatFixed4(m.get("41"), 3);
            d.setHigh(text);
        }
        if (m.containsKey("42")) {
            String text = m.get("42") == null ? "" : StringUtil.formatFixed4(m.get("42"), 3);
            d.setLow(text);
        }
        if (m.containsKey("55")) {
            String text = StringUtil.formatDecimalWithSign(m.get("55"), 2, false);
            if(!TextUtils.isEmpty(text)) {
                text = text + "%";
            }
            d.setDividendYield(text);
        }
        if (m.containsKey("43")) {
            String text = m.get("43") == null ? "" : StringUtil.formatAbbreviatedUnits((Double) m.get("43"), 2);
            d.setPeRatio(text);
        }
        if (m.containsKey("38")) {
            String text = m.get("38") == null ? "" : StringUtil.formatAbbreviatedUnits((Long) m.get("38"), 2);
            d.setVolume(text);
        }
        if (m.containsKey("319")) {
            d.setStatus(StockDisplayUtil.getMapString(m, "319"));
        }
        if (m.containsKey("286")) {
            d.setSuspendedFlag("" + m.get("286"));
        }
        if (m.containsKey("422")) {
            VcmData depth = (VcmData) m.get("422");
            if(depth != null) {
                d.setSpecialStatus(depth.getStatus());
            }
        }
        // Index structs take 437 as a connect flag; no name prefix (315), limit flag (327) or
        // market cap (18) is filled for indexes.
        if (m.containsKey("437")) {
            d.setConnectFlag(StockDisplayUtil.getMapString(m, "437"));
        }
    }
}
