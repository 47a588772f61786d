/*
 * Tracks the chart request state for one symbol: its display code, price range, scale, index and
 * PriceSeries callback. Each call to setSymbol with a different symbol, and each call to
 * setDisplayCode, resets the range to NaN, the index to -1 and the scale to 0..1, and drops the
 * callback, so a caller must attach its callback again after the change. For a future whose field
 * key passes isNearMonthCode, status becomes 0 and an index display code is replaced by "I60".
 */
package app.chart.fullscreen;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import app.chart.indicator3.ChartDataUtil;
import app.chart.indicator3.PriceSeries;

public class QuoteRequest {
    private String symbol;
    private PriceSeries callback;
    /**
     * Starts at -1, and setSymbol puts it back to -1 on every call, even when the symbol is
     * unchanged. It becomes 0 only for a near-month future.
     */
    private int status = -1;
    private int index = -1;
    private double[] scale = new double[]{0D, 0D};
    private double[] priceRange = new double[]{Double.NaN, Double.NaN};
    private String displayCode;
    private boolean futureContract = false;
    public ArrayList<Map<String, Object>> entries = new ArrayList<>();

    // True when the field key ends with "2" or its second to last character is "1"
    private boolean isNearMonthCode(String symbol) {
        String qsymbol = QuoteHelper.toFieldKey(symbol);
        if (!TextUtils.isEmpty(qsymbol)) {
            // Example: a key "AB12" matches because it ends with "2", and "AB13" matches because
            // its second to last character is "1".
            return qsymbol.endsWith("2") ||
                    qsymbol.substring(qsymbol.length() - 2, qsymbol.length() - 1).equals("1");
        }
        return false;

    }

    public PriceSeries getCallback() {
        return callback;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setCallback(PriceSeries callback) {
        this.callback = callback;
    }

    public void setSymbol(String symbol) {
        futureContract = false;
        status = -1;
        if (symbol != this.symbol || (symbol != null && !symbol.equals(this.symbol))) {
            if (QuoteHelper.MarketType.Future.equals(QuoteHelper.getMarketType(symbol))) {
                futureContract = isNearMonthCode(symbol);
                if (futureContract) {
                    // Reads the display code already stored, not one taken from the new symbol, so
                    // whether setDisplayCode ran before setSymbol decides which code is checked
                    // here.
                    String tmp = getDisplayCode();
                    boolean isIndex = ChartDataUtil.isIndexCode(tmp);
                    status = 0;
                    if (isIndex) {
                        tmp = "I60";
                    }
                    displayCode = tmp;
                }
            }

            this.symbol = symbol;
            setPriceRange(Double.NaN, Double.NaN);
            setIndex(-1);
            setCallback(null);
            setScale(0D, 1D);
        }
    }

    public void setPriceRange(double min, double max) {
        priceRange[0] = min;
        priceRange[1] = max;
    }


    public void setIndex(int index) {
        this.index = index;
    }


    public void setDisplayCode(String displayCode) {
        if (QuoteHelper.MarketType.Future.equals(QuoteHelper.getMarketType(symbol))) {
            futureContract = isNearMonthCode(symbol);
            if (futureContract) {
                status = 0;
                boolean isIndex = ChartDataUtil.isIndexCode(displayCode);
                if (isIndex) {
                    displayCode = "I60";
                }
            }
        }
        this.displayCode = displayCode;
        setPriceRange(Double.NaN, Double.NaN);
        setIndex(-1);
        setCallback(null);
        setScale(0D, 1D);
    }


    public String getDisplayCode() {
        return displayCode;
    }

    public void setScale(double s, double e) {
        scale[0] = s;
        scale[1] = e;
    }
}
