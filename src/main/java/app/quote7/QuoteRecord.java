/*
 * Mutable holder for one security's quote: its code, names in three languages, board lot,
 * currency, spread and quote type, prices and change as strings, halted and suspended flags, and
 * groups of limit and status values. Most fields are public and also have getters and setters, so
 * callers may write either way; StockCache fills fields directly while SecuritiesAdapter uses the
 * setters. toString prints only non-null fields, one "label | value" line each, for logging.
 */
package app.quote7;

import androidx.annotation.NonNull;

import k4.VcmData;

public class QuoteRecord {
    /**
     * Used as the map key in StockCache; SecuritiesAdapter builds it with
     * TradeUtil.buildSymbolCode from the exchange and security id.
     */
    public String code;
    public String nameTc;
    public String nameSc;
    public String nameEng;
    /**
     * Display name. StockCache recomputes it from the three language names on each update, falling
     * back to English; SecuritiesAdapter sets it straight from the current language with no
     * fallback.
     */
    public String name;
    /**
     * Quantities and prices are held as strings, not numbers; StockCache counts "", "-" and "--"
     * in them as missing, and SecuritiesAdapter fills them from search results by string
     * concatenation.
     */
    public String boardLot;
    public String currency;
    public String spreadType;
    public String spreadTypeFlag;
    public String quoteType;
    public String nominal;
    public String ask;
    public String bid;

    public String chg;
    public String chgPer;
    public String quoteCount;
    public String timestamp;
    /**
     * Unlike its neighbours this field is private, so it can only be reached through setExtra and
     * getExtra; toString does not print it.
     */
    private String extra;
    /**
     * Both flags start false; nothing here derives them from other fields.
     */
    public boolean halted;
    public boolean suspended;
    /**
     * Printed by toString only when both this and its getEntry() result are non-null.
     */
    public VcmData vcmTrigger;
    /**
     * These CAS values and the dPos values below have no setters here, so they are written through
     * the public fields; toString prints them under upper-case labels that differ from the field
     * names.
     */
    public String casRefPrice;
    public String casUpLimit;
    public String casDownLimit;
    public String casDirection;
    public String casBalanceQty;
    public String casStatus;
    public String dPosStatus;
    public String dPosRefPrice;
    public String dPosBidUpperLimit;
    public String dPosBidLowerLimit;
    public String dPosAskUpperLimit;
    public String dPosAskLowerLimit;
    /**
     * dPosReserved has no accessor and is not printed by toString.
     */
    public String dPosReserved;
    /**
     * Not printed by toString; SecuritiesAdapter sets it from a search result's previous close.
     */
    public String prevClose;

    public String getQuoteCount() {
        return quoteCount;
    }

    public String getSpreadType() {
        return spreadType;
    }

    public String getQuoteType() {
        return quoteType;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public boolean isHalted() {
        return halted;
    }

    /**
     * Returns the held object itself, so changes made through it alter this record.
     */
    public VcmData getVcmTrigger() {
        return vcmTrigger;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public void setHalted(boolean halted) {
        this.halted = halted;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setBoardLot(String boardLot) {
        this.boardLot = boardLot;
    }

    public void setChg(String chg) {
        this.chg = chg;
    }

    public void setChgPer(String chgPer) {
        this.chgPer = chgPer;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Stores the name as given; it does not apply the language choice or English fallback that
     * StockCache.pickDisplayName does.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    public void setNameSc(String nameSc) {
        this.nameSc = nameSc;
    }

    public void setNameTc(String nameTc) {
        this.nameTc = nameTc;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPrevClose(String prevClose) {
        this.prevClose = prevClose;
    }

    public void setQuoteCount(String quoteCount) {
        this.quoteCount = quoteCount;
    }

    public void setQuoteType(String quoteType) {
        this.quoteType = quoteType;
    }

    public void setSpreadType(String spreadType) {
        this.spreadType = spreadType;
    }

    public String getAsk() {
        return ask;
    }

    public void setSpreadTypeFlag(String spreadTypeFlag) {
        this.spreadTypeFlag = spreadTypeFlag;
    }

    public String getBid() {
        return bid;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getBoardLot() {
        return boardLot;
    }

    public String getCasDirection() {
        return casDirection;
    }

    public String getCasDownLimit() {
        return casDownLimit;
    }

    public String getCasRefPrice() {
        return casRefPrice;
    }

    public String getCasStatus() {
        return casStatus;
    }

    public String getCasUpLimit() {
        return casUpLimit;
    }

    public String getChg() {
        return chg;
    }

    public String getChgPer() {
        return chgPer;
    }

    public String getCode() {
        return code;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDPosAskLowerLimit() {
        return dPosAskLowerLimit;
    }

    public String getDPosAskUpperLimit() {
        return dPosAskUpperLimit;
    }

    public String getDPosBidLowerLimit() {
        return dPosBidLowerLimit;
    }

    public String getDPosBidUpperLimit() {
        return dPosBidUpperLimit;
    }

    public String getDPosRefPrice() {
        return dPosRefPrice;
    }

    public String getDPosStatus() {
        return dPosStatus;
    }

    public String getName() {
        return name;
    }

    public String getNameEng() {
        return nameEng;
    }

    public String getNameSc() {
        return nameSc;
    }

    public String getNameTc() {
        return nameTc;
    }

    public String getNominal() {
        return nominal;
    }

    public String getExtra() {
        return extra;
    }

    public String getPrevClose() {
        return prevClose;
    }

    @NonNull
    @Override
    public String toString() {
        // The leading newline puts the first field on a fresh line when the result follows other
        // text. For a record with only code "A1" and name "Alpha" set, the output is "\ncode |
        // A1\nname | Alpha\n".
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        if (code != null) {
            // Each field is tested for null only, so an empty string still prints as a label with
            // nothing after the bar.
            sb.append("code" + " | ").append(code).append("\n");
        }
        if (nameTc != null) {
            sb.append("name_tc" + " | ").append(nameTc).append("\n");
        }
        if (nameSc != null) {
            sb.append("name_sc" + " | ").append(nameSc).append("\n");
        }
        if (nameEng != null) {
            sb.append("name_eng" + " | ").append(nameEng).append("\n");
        }
        if (name != null) {
            sb.append("name" + " | ").append(name).append("\n");
        }
        if (boardLot != null) {
            sb.append("boardLot" + " | ").append(boardLot).append("\n");
        }
        if (currency != null) {
            sb.append("currency" + " | ").append(currency).append("\n");
        }
        if (spreadType != null) {
            sb.append("spreadType" + " | ").append(spreadType).append("\n");
        }
        if (spreadTypeFlag != null) {
            sb.append("spreadTypeFlag" + " | ").append(spreadTypeFlag).append("\n");
        }
        if (quoteType != null) {
            sb.append("quoteType" + " | ").append(quoteType).append("\n");
        }
        if (nominal != null) {
            sb.append("nominal" + " | ").append(nominal).append("\n");
        }
        // ask and bid print here whatever the askChanged and bidChanged flags hold; toString
        // ignores those flags.
        if (ask != null) {
            sb.append("ask" + " | ").append(ask).append("\n");
        }
        if (bid != null) {
            sb.append("bid" + " | ").append(bid).append("\n");
        }
        if (chg != null) {
            sb.append("chg" + " | ").append(chg).append("\n");
        }
        if (chgPer != null) {
            sb.append("chgPer" + " | ").append(chgPer).append("\n");
        }
        if (quoteCount != null) {
            sb.append("quoteCount" + " | ").append(quoteCount).append("\n");
        }
        if (timestamp != null) {
            sb.append("timestamp" + " | ").append(timestamp).append("\n");
        }
        // getEntry() is checked too because its toString() is called; a trigger with no entry is
        // left out.
        if (vcmTrigger != null && vcmTrigger.getEntry() != null) {
            sb.append("VCM_TRIGGER" + " | ").append(vcmTrigger.getEntry().toString()).append("\n");
        }
        if (casRefPrice != null) {
            sb.append("CAS_REFPRICE" + " | ").append(casRefPrice).append("\n");
        }
        if (casUpLimit != null) {
            sb.append("CAS_UP_LIMIT" + " | ").append(casUpLimit).append("\n");
        }
        if (casDownLimit != null) {
            sb.append("CAS_DOWN_LIMIT" + " | ").append(casDownLimit).append("\n");
        }
        if (casDirection != null) {
            sb.append("CAS_DIRECTION" + " | ").append(casDirection).append("\n");
        }
        if (casBalanceQty != null) {
            sb.append("CAS_BALANCEQTY" + " | ").append(casBalanceQty).append("\n");
        }
        if (casStatus != null) {
            sb.append("CAS_STATUS" + " | ").append(casStatus).append("\n");
        }
        if (dPosStatus != null) {
            sb.append("D_POSStatus" + " | ").append(dPosStatus).append("\n");
        }
        if (dPosRefPrice != null) {
            sb.append("D_POSRefPrc" + " | ").append(dPosRefPrice).append("\n");
        }
        if (dPosBidUpperLimit != null) {
            sb.append("D_POSBidPriceUpperLimit" + " | ").append(dPosBidUpperLimit).append("\n");
        }
        if (dPosBidLowerLimit != null) {
            sb.append("D_POSBidPriceLowerLimit" + " | ").append(dPosBidLowerLimit).append("\n");
        }
        if (dPosAskUpperLimit != null) {
            sb.append("D_POSAskPriceUpperLimit" + " | ").append(dPosAskUpperLimit).append("\n");
        }
        if (dPosAskLowerLimit != null) {
            sb.append("D_POSAskPriceLowerLimit" + " | ").append(dPosAskLowerLimit).append("\n");
        }

        // When every printed field is null the result is just "\n".
        return sb.toString();
    }

    public String getCasBalanceQty() {
        return casBalanceQty;
    }

    /**
     * Set by QuoteIntegrate whenever an update carries the ask (field 52) or bid (field 53), even
     * an empty one, so a merge can tell a cleared side from a side that wasn't sent.
     */
    private boolean askChanged;
    private boolean bidChanged;
    /**
     * Trading details of the global and US tickets (price decimals, price step, trade type and
     * status, exchange rate); null until a source sets them.
     */
    private String priceDigits;
    private String priceStep;
    private String tradeType;
    private String tradeStatus;
    private String exRate;

    public boolean isAskChanged() {
        return askChanged;
    }

    /**
     * The flag is independent of ask itself: setAsk leaves it unchanged, so a caller has to set it
     * separately when an update carries an ask.
     */
    public void setAskChanged(boolean askChanged) {
        this.askChanged = askChanged;
    }

    public boolean isBidChanged() {
        return bidChanged;
    }

    /**
     * Likewise independent of setBid.
     */
    public void setBidChanged(boolean bidChanged) {
        this.bidChanged = bidChanged;
    }

    public String getPriceDigits() {
        return priceDigits;
    }

    public String getPriceStep() {
        return priceStep;
    }

    /**
     * Like the other trading details, stored as given, with no check that it parses as a number.
     */
    public void setPriceStep(String priceStep) {
        this.priceStep = priceStep;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public String getExRate() {
        return exRate;
    }

    public void setExRate(String exRate) {
        this.exRate = exRate;
    }
}
