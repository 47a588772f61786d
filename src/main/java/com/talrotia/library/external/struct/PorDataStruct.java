/*
 * A plain holder for one quote-list row, with every value kept as a display string except a few
 * ints and booleans. Nothing is parsed or formatted here apart from getChangeFlag, which reads the
 * sign of chg on each call. Many getters and setters are aliases: several names read or write the
 * same field, so a write through any of them is seen by all of that field's getters, and the last
 * write wins. The name is the one derived value, recomputed from the three language names whenever
 * one of them is set.
 */
package com.talrotia.library.external.struct;

import com.talrotia.library.android.util.AppHelper;

/**
 * One row of a quote list (watchlist, rankings, sectors, holdings): the display texts its adapters
 * show, filled from a quote's field map by QuoteMapper, UsCoreHelper, StructUpdater and
 * WatchlistManager. The short setters (X, S, t0, q0...) are the names QuoteMapper and the detail
 * pages call; each sets the same field as its long-named twin (see the field comments: the
 * numbers are the quote field ids).
 */
public class PorDataStruct {
    /**
     * Written by setCode, setStockCode and setSymbol alike; the one-argument constructor sets only
     * this.
     */
    private String code;
    private String name = ""; // "" until the quote arrives: rows show namePrefix + name
    private String nameTc; // field 2
    private String nameSc; // field 3
    private String nameEn; // field 4
    private String namePrefix = ""; // field 315
    private String nominal; // field 34
    private String prevClose; // field 49 (close)
    private String chg; // field 40
    private String chgPercent; // field 36
    private String turnover; // field 37
    private String volume; // field 38
    private String high; // field 41
    private String low; // field 42
    private String yearHigh; // field 11 (52-week high)
    private String yearLow; // field 12 (52-week low)
    private String recordHigh; // field 9 (one-month high)
    private String recordLow; // field 10 (one-month low)
    private String highReference;
    private String highBase;
    private String lowReference;
    private String lowBase;
    private String peRatio; // field 43
    private String dividendYield; // field 55
    private String marketCap; // field 18
    private String description = ""; // field 223 (event reminder)
    private String suspendedFlag; // field 286 ("1" = suspended)
    private boolean specialStatus; // field 422 (VCM trigger)
    private String primaryFlag;
    private String secondaryFlag;
    private String limitFlag; // field 327 (limit up/down)
    private String status; // field 319
    private String connectFlag; // field 437
    private String tagText = ""; // field 438
    private String rating;
    /**
     * Public fields that start as "", so holding rows may read them directly or through
     * getShares/getQuantity and getAvgPrice/getCostPrice.
     */
    public String shares = "";
    public String avgPrice = "";
    private String totalCost;
    private String profitLoss;
    private String profitLossPercent;
    private String handlingFee;
    private String marketValue;
    private String date = ""; // "" until the quote arrives: list rows trim it when bound (PriceListAdapter)
    private String time;
    private String sortIndex;
    private int group;
    private int groupIndex;
    private int dataState;
    private int changeType;
    private boolean updated;
    private String amount;
    private String ratio = "";
    private String ratioPercent;
    private String premium = "";
    private String industryName;
    private String industryChange;
    private String industryChgPercent;
    private String leadCode;
    private String relatedCode;
    private String pairCode;
    private String adrValue;
    private String adrPercent;
    private String secondValue;
    private String secondChange;
    private String secondPrevClose;
    private String secondModLast;
    private String lastModLast;
    private String extendText;
    private String lotSize;
    private String exchange;
    private String typeFlag;
    private String indicatorChange;
    private String callPrice; // field 41 (a forex/commodity row's high, shown as its last column)
    private String liquiPrice; // field 42 (a forex/commodity row's low, shown as its turnover column)
    private String margin;
    private String cas;
    private String shortSellFlag;
    private String auctionFlag;
    private String buy;
    private String sell;
    private String range;
    private String orderNo;
    private String remark;
    private String bid;
    private String ask;
    /**
     * These booleans are kept apart from shortSellFlag and suspendedFlag; setting one never
     * changes the matching string.
     */
    private boolean shortSell;
    private boolean suspended;
    /**
     * The element type is not fixed here; the list is stored as given.
     */
    private java.util.List<?> depthEntries;

    /**
     * Every field without an initial "" starts as null, 0 or false until its setter is called, so
     * getters such as getNominal can return null.
     */
    public PorDataStruct() {
    }

    public PorDataStruct(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public void setStockCode(String value) {
        this.code = value;
    }

    public void setSymbol(String value) {
        this.code = value;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns name alone; namePrefix is not joined in here.
     */
    public String getDisplayName() {
        return name;
    }

    /**
     * setName, setStockName and setDisplayName overwrite name directly. A later call to
     * setField2-4 or setNameTc/Sc/En replaces it with the language pick, and a later setName
     * replaces that, so the last call wins.
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Goes through setField3, so it also recomputes name; setNameTc and setNameEn do the same
     * through fields 2 and 4.
     */
    public void setNameSc(String value) {
        setField3(value);
    }

    public void setStockName(String value) {
        this.name = value;
    }

    /** Fields 2-4 (the US core's rows): the name shown is the US language setting's pick of the three. */
    public void setField2(String value) {
        this.nameTc = value;
        // All three names are passed each time, so one not yet received goes in as null; the final
        // pick depends only on the last values, not on the order in which the three arrive.
        this.name = AppHelper.pickByUsLanguage(nameTc, nameSc, nameEn);
    }

    public void setField3(String value) {
        this.nameSc = value;
        this.name = AppHelper.pickByUsLanguage(nameTc, nameSc, nameEn);
    }

    public void setField4(String value) {
        this.nameEn = value;
        this.name = AppHelper.pickByUsLanguage(nameTc, nameSc, nameEn);
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String value) {
        this.namePrefix = value;
    }

    public String getNominal() {
        return nominal;
    }

    /**
     * getNominal, getPrice and getCurrentPrice read the same field; setNominal, setLastPrice,
     * setNominalPrice, setCurrent, setField34 and setLastValue all write it.
     */
    public String getPrice() {
        return nominal;
    }

    public String getCurrentPrice() {
        return nominal;
    }

    /**
     * Reads callPrice, not nominal. callPrice is filled only by setCallPrice, because setField41
     * writes high, so this is null on rows where setCallPrice was never called.
     */
    public String getLastDisplay() {
        return callPrice;
    }

    public void setNominal(String value) {
        this.nominal = value;
    }

    public void setLastPrice(String value) {
        this.nominal = value;
    }

    public void setNominalPrice(String value) {
        this.nominal = value;
    }

    public void setCurrent(String value) {
        this.nominal = value;
    }

    public void setField34(String value) {
        this.nominal = value;
    }

    public void setNameEn(String value) {
        setField4(value);
    }

    public void setLastValue(String value) {
        this.nominal = value;
    }

    public String getPreviousClose() {
        return prevClose;
    }

    /**
     * getPreviousClose, getFallbackPrice and getDefaultPrice all return prevClose as stored;
     * nothing here puts it in place of a missing nominal.
     */
    public String getFallbackPrice() {
        return prevClose;
    }

    public String getDefaultPrice() {
        return prevClose;
    }

    public void setPrevClose(String value) {
        this.prevClose = value;
    }

    public void setField49(String value) {
        this.prevClose = value;
    }

    /**
     * Writes the same field as setPrevClose and setField49; whichever of the three is called last
     * wins.
     */
    public void setLastPrevClose(String value) {
        this.prevClose = value;
    }

    public String getChg() {
        return chg;
    }

    public String getChangeDisplay() {
        return chg;
    }

    /**
     * Returns chg under another name; getRateSecond is the matching name for chgPercent.
     */
    public String getRateFirst() {
        return chg;
    }

    /**
     * setChg, setChange, setChangeAmount, setNetChange, setChangeText and setField40 all write
     * chg. getChangeFlag parses it on every call, so the flag follows the latest write.
     */
    public void setChg(String value) {
        this.chg = value;
    }

    public void setChange(String value) {
        this.chg = value;
    }

    public void setChangeAmount(String value) {
        this.chg = value;
    }

    public void setNetChange(String value) {
        this.chg = value;
    }

    public void setChangeText(String value) {
        this.chg = value;
    }

    public void setNameTc(String value) {
        setField2(value);
    }

    public void setField40(String value) {
        this.chg = value;
    }

    public String getChgPercent() {
        return chgPercent;
    }

    public String getPercentDisplay() {
        return chgPercent;
    }

    public String getRateSecond() {
        return chgPercent;
    }

    public void setChgPercent(String value) {
        this.chgPercent = value;
    }

    /**
     * setChgPercent, setChangePercent, setChangePercentText, setChgPercentText and setField36 all
     * write chgPercent; it is stored as given, with or without a percent sign.
     */
    public void setChangePercent(String value) {
        this.chgPercent = value;
    }

    public void setChangePercentText(String value) {
        this.chgPercent = value;
    }

    public void setChgPercentText(String value) {
        this.chgPercent = value;
    }

    public void setField36(String value) {
        this.chgPercent = value;
    }

    public String getTurnover() {
        return turnover;
    }

    /**
     * Reads liquiPrice, a field separate from turnover: setTurnover and setTurnoverText never
     * change what this returns, only what getTurnover and getTurnoverFallback return.
     */
    public String getTurnoverDisplay() {
        return liquiPrice;
    }

    public String getTurnoverFallback() {
        return turnover;
    }

    public void setTurnover(String value) {
        this.turnover = value;
    }

    public void setTurnoverText(String value) {
        this.turnover = value;
    }

    /**
     * volume is set only by setVolume; getAltVolume returns the same value.
     */
    public String getVolume() {
        return volume;
    }

    public String getAltVolume() {
        return volume;
    }

    public void setVolume(String value) {
        this.volume = value;
    }

    public String getHighPrice() {
        return high;
    }

    public String getDayHigh() {
        return high;
    }

    public void setHighPrice(String value) {
        this.high = value;
    }

    public void setHigh(String value) {
        this.high = value;
    }

    /**
     * Writes high only; callPrice, which its field comment also ties to field 41, must be set
     * through setCallPrice.
     */
    public void setField41(String value) {
        this.high = value;
    }

    public String getLowPrice() {
        return low;
    }

    public String getDayLow() {
        return low;
    }

    public void setLowPrice(String value) {
        this.low = value;
    }

    public void setLow(String value) {
        this.low = value;
    }

    /**
     * Writes low only; liquiPrice, also tied to field 42, is set through setLiquiPrice.
     */
    public void setField42(String value) {
        this.low = value;
    }

    public String getYearHigh() {
        return yearHigh;
    }

    public void setYearHigh(String value) {
        this.yearHigh = value;
    }

    /**
     * Writes yearHigh, the same field as setYearHigh and setField11; setWeekLow does the same for
     * yearLow.
     */
    public void setWeekHigh(String value) {
        this.yearHigh = value;
    }

    public void setField11(String value) {
        this.yearHigh = value;
    }

    public String getYearLow() {
        return yearLow;
    }

    public void setYearLow(String value) {
        this.yearLow = value;
    }

    public void setWeekLow(String value) {
        this.yearLow = value;
    }

    public void setField12(String value) {
        this.yearLow = value;
    }

    /**
     * recordHigh and recordLow are filled by setField9/10 or setRecordHigh/Low; they are separate
     * from yearHigh and yearLow.
     */
    public String getRecordHigh() {
        return recordHigh;
    }

    public void setRecordHigh(String value) {
        this.recordHigh = value;
    }

    public void setField9(String value) {
        this.recordHigh = value;
    }

    public String getRecordLow() {
        return recordLow;
    }

    public void setRecordLow(String value) {
        this.recordLow = value;
    }

    public void setField10(String value) {
        this.recordLow = value;
    }

    public void setHighReference(String value) {
        this.highReference = value;
    }

    public void setHighBase(String value) {
        this.highBase = value;
    }

    public void setLowReference(String value) {
        this.lowReference = value;
    }

    public void setLowBase(String value) {
        this.lowBase = value;
    }

    public String getPeRatio() {
        return peRatio;
    }

    public void setPeRatio(String value) {
        this.peRatio = value;
    }

    /**
     * Returns dividendYield, written by setDividendYield; the getter's and setter's names differ.
     */
    public String getYield() {
        return dividendYield;
    }

    public void setDividendYield(String value) {
        this.dividendYield = value;
    }

    public String getMarketCap() {
        return marketCap;
    }

    /**
     * setMarketCapText and setMarketCap write the same field.
     */
    public void setMarketCapText(String value) {
        this.marketCap = value;
    }

    public void setMarketCap(String value) {
        this.marketCap = value;
    }

    public String getDescription() {
        return description;
    }

    /**
     * setDescription and setField223 share this field; it starts as "", so getDescription returns
     * null only after null is passed in.
     */
    public void setDescription(String value) {
        this.description = value;
    }

    public void setField223(String value) {
        this.description = value;
    }

    /**
     * The raw field 286 string; it is not turned into a boolean here, and setSuspended sets a
     * different field.
     */
    public String getSuspendedFlag() {
        return suspendedFlag;
    }

    public void setSuspendedFlag(String value) {
        this.suspendedFlag = value;
    }

    public void setField286(String value) {
        this.suspendedFlag = value;
    }

    /**
     * Set only by setSpecialStatus; a depth list passed to setDepthData does not change it.
     */
    public boolean hasSpecialStatus() {
        return specialStatus;
    }

    public void setSpecialStatus(boolean value) {
        this.specialStatus = value;
    }

    public String getPrimaryFlag() {
        return primaryFlag;
    }

    public void setPrimaryFlag(String value) {
        this.primaryFlag = value;
    }

    public String getSecondaryFlag() {
        return secondaryFlag;
    }

    public void setSecondaryFlag(String value) {
        this.secondaryFlag = value;
    }

    /**
     * getLiveStatus, getLiveState, getLiveFlag and getLimitFlag all return limitFlag unchanged.
     */
    public String getLiveStatus() {
        return limitFlag;
    }

    public String getLiveState() {
        return limitFlag;
    }

    public String getLiveFlag() {
        return limitFlag;
    }

    public String getLimitFlag() {
        return limitFlag;
    }

    public void setLimitFlag(String value) {
        this.limitFlag = value;
    }

    /**
     * getStatus and getStatusFlag both read status, which is set only by setStatus.
     */
    public String getStatus() {
        return status;
    }

    public String getStatusFlag() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public String getConnectFlag() {
        return connectFlag;
    }

    public void setConnectFlag(String value) {
        this.connectFlag = value;
    }

    /**
     * Starts as ""; setTagText, setTagBadges and setBadgeText all overwrite it, and getTagValue
     * reads the same text.
     */
    public String getTagText() {
        return tagText;
    }

    public String getTagValue() {
        return tagText;
    }

    public void setTagText(String value) {
        this.tagText = value;
    }

    public void setTagBadges(String value) {
        this.tagText = value;
    }

    public void setBadgeText(String value) {
        this.tagText = value;
    }

    /**
     * Written only by setIndicatorRate; setIndicator writes typeFlag instead, which is read
     * through getTypeFlag.
     */
    public String getRating() {
        return rating;
    }

    public void setIndicatorRate(String value) {
        this.rating = value;
    }

    public String getShares() {
        return shares;
    }

    public String getQuantity() {
        return shares;
    }

    public void setShares(String value) {
        this.shares = value;
    }

    public String getAvgPrice() {
        return avgPrice;
    }

    public String getCostPrice() {
        return avgPrice;
    }

    public void setAvgPrice(String value) {
        this.avgPrice = value;
    }

    /**
     * totalCost, handlingFee and the profit fields are stored as given; none of them is computed
     * here from shares and avgPrice.
     */
    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String value) {
        this.totalCost = value;
    }

    /**
     * getPl and getProfitLoss read the same value; the percentage is a separate field, read by
     * getProfitLossRatio.
     */
    public String getPl() {
        return profitLoss;
    }

    public String getProfitLoss() {
        return profitLoss;
    }

    public void setProfitLoss(String value) {
        this.profitLoss = value;
    }

    public String getProfitLossRatio() {
        return profitLossPercent;
    }

    public void setProfitLossPercent(String value) {
        this.profitLossPercent = value;
    }

    public String getHandlingFee() {
        return handlingFee;
    }

    public void setHandlingFee(String value) {
        this.handlingFee = value;
    }

    /**
     * Returns marketValue under another name; it is set through setMarketValue.
     */
    public String getPresentValue() {
        return marketValue;
    }

    public void setMarketValue(String value) {
        this.marketValue = value;
    }

    /**
     * Starts as "", so getDate, getTradeDate and getUpdateDate return null only after a setter
     * passes null in; setDate and setAddDate both write it.
     */
    public String getDate() {
        return date;
    }

    public String getTradeDate() {
        return date;
    }

    public String getUpdateDate() {
        return date;
    }

    public void setDate(String value) {
        this.date = value;
    }

    public void setAddDate(String value) {
        this.date = value;
    }

    public String getTime() {
        return time;
    }

    public String getUpdateTime() {
        return time;
    }

    public String getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(String value) {
        this.sortIndex = value;
    }

    /**
     * Returns the value stored by setGroupType.
     */
    public int getGroup() {
        return group;
    }

    public void setGroupType(int value) {
        this.group = value;
    }

    public void setGroupIndex(int value) {
        this.groupIndex = value;
    }

    public void setDataState(int value) {
        this.dataState = value;
    }

    /**
     * Stays 0 until setChangeType is called; getHighlightType reads the same int.
     */
    public int getChangeType() {
        return changeType;
    }

    public int getHighlightType() {
        return changeType;
    }

    public void setChangeType(int value) {
        this.changeType = value;
    }

    /**
     * Stays false until setUpdated(true); this class never clears the flag by itself.
     */
    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean value) {
        this.updated = value;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmountValue() {
        return amount;
    }

    /**
     * getRatioValue, getRatioText and getSecondaryRatio read ratio, which starts as "" and is
     * written by setRatio and setVolumeRatio alike.
     */
    public String getRatioValue() {
        return ratio;
    }

    public String getRatioText() {
        return ratio;
    }

    public String getSecondaryRatio() {
        return ratio;
    }

    public void setRatio(String value) {
        this.ratio = value;
    }

    public void setVolumeRatio(String value) {
        this.ratio = value;
    }

    /**
     * Reads ratioPercent, a separate field that starts as null.
     */
    public String getRatioFallback() {
        return ratioPercent;
    }

    public void setRatioPercent(String value) {
        this.ratioPercent = value;
    }

    /**
     * getS_Premium and getSignedValue both read premium, which starts as "" and is set only
     * through setPremium.
     */
    public String getS_Premium() {
        return premium;
    }

    public String getSignedValue() {
        return premium;
    }

    public void setPremium(String value) {
        this.premium = value;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String value) {
        this.industryName = value;
    }

    /**
     * getIndustryChange and getIndustryChg read one field, written by setIndustryChange and
     * setIndustryChg alike.
     */
    public String getIndustryChange() {
        return industryChange;
    }

    public String getIndustryChg() {
        return industryChange;
    }

    public void setIndustryChange(String value) {
        this.industryChange = value;
    }

    public void setIndustryChg(String value) {
        this.industryChange = value;
    }

    public String getIndustryChgPercent() {
        return industryChgPercent;
    }

    public void setIndustryChgPercent(String value) {
        this.industryChgPercent = value;
    }

    /**
     * getLeadCode/getLeaderCode and setLeadCode/setLeaderCode are pairs over one field.
     */
    public String getLeadCode() {
        return leadCode;
    }

    public String getLeaderCode() {
        return leadCode;
    }

    public void setLeadCode(String value) {
        this.leadCode = value;
    }

    public void setLeaderCode(String value) {
        this.leadCode = value;
    }

    public String getRelatedCode() {
        return relatedCode;
    }

    public void setRelatedCode(String value) {
        this.relatedCode = value;
    }

    /**
     * getPairFirst returns pairCode, set by setPairCode; getPairSecond returns adrValue, set by
     * setAdrValue.
     */
    public String getPairFirst() {
        return pairCode;
    }

    public void setPairCode(String value) {
        this.pairCode = value;
    }

    public String getPairSecond() {
        return adrValue;
    }

    public void setAdrValue(String value) {
        this.adrValue = value;
    }

    public void setAdrPercent(String value) {
        this.adrPercent = value;
    }

    /**
     * Returns secondValue, set by setSecondValue.
     */
    public String getSecondPrice() {
        return secondValue;
    }

    public void setSecondValue(String value) {
        this.secondValue = value;
    }

    public String getSecondChange() {
        return secondChange;
    }

    public void setSecondPrevClose(String value) {
        this.secondPrevClose = value;
    }

    public void setSecondModLast(String value) {
        this.secondModLast = value;
    }

    public void setLastModLast(String value) {
        this.lastModLast = value;
    }

    /**
     * Three names for extendText, which is set by setExtendText.
     */
    public String getExtraValue() {
        return extendText;
    }

    public String getDisplayValue() {
        return extendText;
    }

    public String getDetailValue() {
        return extendText;
    }

    public void setExtendText(String value) {
        this.extendText = value;
    }

    /**
     * getThirdDetail and getDetailExtra read lotSize, set by setLotSizeText; getFourthDetail and
     * getDetailAlt likewise read exchange, set by setExchangeField.
     */
    public String getThirdDetail() {
        return lotSize;
    }

    public String getDetailExtra() {
        return lotSize;
    }

    public void setLotSizeText(String value) {
        this.lotSize = value;
    }

    public String getFourthDetail() {
        return exchange;
    }

    public String getDetailAlt() {
        return exchange;
    }

    public void setExchangeField(String value) {
        this.exchange = value;
    }

    public String getTypeFlag() {
        return typeFlag;
    }

    public void setIndicator(String value) {
        this.typeFlag = value;
    }

    public void setIndicatorChange(String value) {
        this.indicatorChange = value;
    }

    /**
     * The only writer of callPrice, which getLastDisplay returns.
     */
    public void setCallPrice(String value) {
        this.callPrice = value;
    }

    /**
     * The only writer of liquiPrice, which getTurnoverDisplay returns.
     */
    public void setLiquiPrice(String value) {
        this.liquiPrice = value;
    }

    public void setMargin(String value) {
        this.margin = value;
    }

    public void setCas(String value) {
        this.cas = value;
    }

    public void setShortSellFlag(String value) {
        this.shortSellFlag = value;
    }

    public void setAuctionFlag(String value) {
        this.auctionFlag = value;
    }

    public void setBuy(String value) {
        this.buy = value;
    }

    public void setSell(String value) {
        this.sell = value;
    }

    public void setRange(String value) {
        this.range = value;
    }

    public void setOrderNo(String value) {
        this.orderNo = value;
    }

    public String getRemark() {
        return remark;
    }

    /** "1" up, "2" down, "0" unchanged: the sign of chg (null when chg is not a number). */
    public String getChangeFlag() {
        if (chg == null) return null;
        // Thousands separators and a plus sign are dropped before parsing, so "+1,234.50" becomes
        // "1234.50".
        String c = chg.replace(",", "").replace("+", "").trim();
        try {
            double v = Double.parseDouble(c);
            // "-0.05" gives "2" and "0.000" gives "0"; the cleanup keeps a minus sign.
            return v > 0 ? "1" : v < 0 ? "2" : "0";
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "N/A", gives null.
            return null;
        }
    }

    public String getChangeIconType() {
        // Gives the same result as getChangeFlag, worked out again on each call.
        return getChangeFlag();
    }

    public String getBidPrice() {
        return bid;
    }

    public String getAskPrice() {
        return ask;
    }

    /**
     * Also writes name, as setName does.
     */
    public void setDisplayName(String value) {
        this.name = value;
    }

    public void setShortSell(boolean value) {
        this.shortSell = value;
    }

    /**
     * Only the boolean changes; getSuspendedFlag still returns the field 286 string.
     */
    public void setSuspended(boolean value) {
        this.suspended = value;
    }

    /** The depth entries of field 422, kept with the row. */
    public void setDepthData(java.util.List<?> entries) {
        // Stores the list reference itself, so later changes to that list are seen through this
        // row.
        this.depthEntries = entries;
    }

}
