/*
 * Public-field record for one security in a search reply; the Long fields can hold null, while the
 * double fields start at 0.0.
 */
package com.talrotia.android.iq.trade.globalsearch;

import java.util.Date;

public class Securities {
    public String secId;
    public String name;
    public String currency;
    public Long lotSize;
    public double nominal;
    public String exchangeId;
    public double prevClose;
    public String tcName;
    public String scName;
    public Long spreadType;
    public Date lastUpdate;
    public Long ccyUnit;
}
