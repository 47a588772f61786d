/*
 * Holds one instrument's quote snapshot as a mutable bean. Nearly every value is a String, stored
 * exactly as passed to its setter and returned unchanged by its getter, with no parsing,
 * formatting or validation. A getter returns null for any field whose setter was never called, and
 * suspended reads false until it is set. The RangeValue, list and BidAskPair fields keep the
 * object passed in, so the bean and its caller share those objects. Only a few getters carry
 * @Keep, which keeps them and their names through code shrinking.
 */
package com.talrotia.library.mq.quote;

import androidx.annotation.Keep;

import java.util.List;

import app.model.ActionList;
import k4.OrderEntry;
import app.model.RangeValue;
import quotedata.BidAskPair;

public class DualQuoteDataStruct {
    /**
     * Values that look numeric, such as chg, volume or peRatio, stay as text here. Any arithmetic
     * or comparison is up to the caller after parsing.
     */
    private String chg, chgPercent, code, name, nominal, peRatio, turnover, volume, yield;
    private String high, open, prevClose, bid, ask, amount, marketCap, eps;
    private String dayLow, dayHigh, weekLow, weekHigh;
    private String bidVolume, askVolume;
    private String sector, industry;
    private String currency, market, marketCode, sourceName, subtitle, category, exchange, shortName, symbol;
    private String prefix, suffix;
    private String highLimit, lowLimit, tickSize;
    private String lotSize, lotValue;
    private String warrantType;
    private String tradingStatus;
    private String status;
    /**
     * Times are opaque strings. They are neither parsed nor checked for format.
     */
    private String updateTime, tradeTime;
    private String underlyingCode, strikePrice, ratio, expiryDate;
    private String gamma, theta, rho, vega, impliedVol;
    private String note, remark, conversionRatio;
    /**
     * No field in this class is computed from another; each getter reads only its own field.
     */
    private RangeValue detail;
    private String indexCode, circulation, nav, iopv, listingDate, dividend;
    /**
     * The only primitive flag. It is false from construction, and setSuspended is its only writer.
     */
    private boolean suspended = false;
    private ActionList extra;
    /**
     * No defensive copy is made. setLegs stores the caller's list and getLegs returns that same
     * list, so adding or removing entries through either reference changes both.
     */
    private List<OrderEntry> legs;

    private String outstanding;


    /**
     * weekLow/weekHigh and dayLow/dayHigh are independent pairs. Nothing checks that low is not
     * above high, and either side may be null while the other is set.
     */
    public String getWeekLow() {
        return weekLow;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * The parameter name differs from the field. The value lands in updateTime and is read back by
     * getUpdateTime.
     */
    public void setUpdateTime(String update_time) {
        this.updateTime = update_time;
    }

    public String getConversionRatio() {
        return conversionRatio;
    }

    public void setBidVolume(String bidVolume) {
        this.bidVolume = bidVolume;
    }

    public String getDayHigh() {
        return dayHigh;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getOpen() {
        return open;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLowLimit() {
        return lowLimit;
    }

    public void setAskVolume(String askVolume) {
        this.askVolume = askVolume;
    }

    /**
     * Kept as text. No rounding of bid, ask or any other price to this tick happens here.
     */
    public String getTickSize() {
        return tickSize;
    }

    public void setTradingStatus(String tradingStatus) {
        this.tradingStatus = tradingStatus;
    }

    public String getListingDate() {
        return listingDate;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getGamma() {
        return gamma;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * highLimit and lowLimit are stored with no ordering check against each other or against
     * nominal.
     */
    public String getHighLimit() {
        return highLimit;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getCategory() {
        return category;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public ActionList getExtra() {
        return extra;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getMarketCap() {
        return marketCap;
    }

    public void setWeekLow(String weekLow) {
        this.weekLow = weekLow;
    }

    public String getAmount() {
        return amount;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getRho() {
        return rho;
    }

    public void setConversionRatio(String conversionRatio) {
        this.conversionRatio = conversionRatio;
    }

    public List<OrderEntry> getLegs() {
        return legs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnderlyingCode() {
        return underlyingCode;
    }

    public void setDayHigh(String dayHigh) {
        this.dayHigh = dayHigh;
    }

    public String getPrevClose() {
        return prevClose;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getImpliedVol() {
        return impliedVol;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public String getDividend() {
        return dividend;
    }

    public void setLowLimit(String lowLimit) {
        this.lowLimit = lowLimit;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTickSize(String tickSize) {
        this.tickSize = tickSize;
    }

    public String getVega() {
        return vega;
    }

    public void setListingDate(String listingDate) {
        this.listingDate = listingDate;
    }

    public String getNote() {
        return note;
    }

    public void setGamma(String gamma) {
        this.gamma = gamma;
    }

    public String getMarket() {
        return market;
    }

    public void setPeRatio(String peRatio) {
        this.peRatio = peRatio;
    }

    public String getSector() {
        return sector;
    }

    public void setHighLimit(String highLimit) {
        this.highLimit = highLimit;
    }

    public String getIopv() {
        return iopv;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Independent of tradingStatus and suspended; each of the three is set separately.
     */
    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Kept by reference. Later changes to the ActionList object are visible through getExtra.
     */
    public void setExtra(ActionList extra) {
        this.extra = extra;
    }

    public String getRatio() {
        return ratio;
    }

    public String getCirculation() {
        return circulation;
    }

    public void setMarketCap(String marketCap) {
        this.marketCap = marketCap;
    }

    public String getExchange() {
        return exchange;
    }

    public String getOutstanding() {
        return outstanding;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Returns the RangeValue object passed to setDetail, not a copy. It is null until setDetail is
     * called.
     */
    public RangeValue getDetail() {
        return detail;
    }

    public String getLotValue() {
        return lotValue;
    }

    public void setRho(String rho) {
        this.rho = rho;
    }

    public String getBid() {
        return bid;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setLegs(List<OrderEntry> legs) {
        this.legs = legs;
    }

    public String getTheta() {
        return theta;
    }

    public String getWarrantType() {
        return warrantType;
    }

    public void setUnderlyingCode(String underlyingCode) {
        this.underlyingCode = underlyingCode;
    }

    public String getIndustry() {
        return industry;
    }

    public String getStrikePrice() {
        return strikePrice;
    }

    public void setPrevClose(String prevClose) {
        this.prevClose = prevClose;
    }

    public String getNav() {
        return nav;
    }

    /**
     * Checks only its argument, never any field of this object. For example, isNull(getBid()) is
     * true until setBid receives a non-null value. Any non-null string, blank included, gives
     * false.
     */
    public boolean isNull(String param) {
        return param == null;
    }

    public void setImpliedVol(String impliedVol) {
        this.impliedVol = impliedVol;
    }

    public String getAsk() {
        return ask;
    }

    /**
     * A plain read of the flag. It is not derived from status or tradingStatus.
     */
    public boolean isSuspended() {
        return suspended;
    }

    public void setDividend(String dividend) {
        this.dividend = dividend;
    }

    public String getEps() {
        return eps;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIndexCode() {
        return indexCode;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public void setVega(String vega) {
        this.vega = vega;
    }

    /**
     * lotSize and lotValue are not derived from each other or from nominal.
     */
    public String getLotSize() {
        return lotSize;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getWeekHigh() {
        return weekHigh;
    }

    /**
     * Stores the reference. A later call replaces it, and passing null clears it.
     */
    public void setDetail(RangeValue detail) {
        this.detail = detail;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getDayLow() {
        return dayLow;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public String getHigh() {
        return high;
    }

    public void setTheta(String theta) {
        this.theta = theta;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setIopv(String iopv) {
        this.iopv = iopv;
    }

    public String getBidVolume() {
        return bidVolume;
    }

    public void setChg(String chg) {
        this.chg = chg;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCurrency() {
        return currency;
    }

    public void setChgPercent(String chgPercent) {
        this.chgPercent = chgPercent;
    }

    public void setCirculation(String circulation) {
        this.circulation = circulation;
    }

    public String getShortName() {
        return shortName;
    }

    public void setOutstanding(String outstanding) {
        this.outstanding = outstanding;
    }

    public String getAskVolume() {
        return askVolume;
    }

    public void setNav(String nav) {
        this.nav = nav;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public String getTradingStatus() {
        return tradingStatus;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public void setLotValue(String lotValue) {
        this.lotValue = lotValue;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setEps(String eps) {
        this.eps = eps;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setLotSize(String lotSize) {
        this.lotSize = lotSize;
    }

    public void setWarrantType(String warrantType) {
        this.warrantType = warrantType;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public void setWeekHigh(String weekHigh) {
        this.weekHigh = weekHigh;
    }

    public void setStrikePrice(String strikePrice) {
        this.strikePrice = strikePrice;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setDayLow(String dayLow) {
        this.dayLow = dayLow;
    }

    @Keep
    public String getChg() {
        return chg;
    }

    @Keep
    public String getChgPercent() {
        return chgPercent;
    }

    /**
     * code, symbol, marketCode and indexCode are separate fields with no link kept between them.
     * Setting one leaves the others as they were.
     */
    @Keep
    public String getCode() {
        return code;
    }

    /**
     * name and shortName are independent. Neither getter falls back to the other when its own
     * value is null.
     */
    @Keep
    public String getName() {
        return name;
    }

    /**
     * Returned as stored, even if it disagrees with bid, ask or prevClose.
     */
    @Keep
    public String getNominal() {
        return nominal;
    }

    @Keep
    public String getPeRatio() {
        return peRatio;
    }

    @Keep
    public String getTurnover() {
        return turnover;
    }

    /**
     * volume, turnover, volumeCount and volumeRaw are each set on their own. Nothing here keeps
     * them consistent.
     */
    @Keep
    public String getVolume() {
        return volume;
    }

    /**
     * Separate from yieldText and yieldAmount. setYield touches only this field.
     */
    @Keep
    public String getYield() {
        return yield;
    }

    public void setYield(String yield) {
        this.yield = yield;
    }

    public void setCode(String code) {
        this.code = code;
    }

    // Fields filled by DualQuoteFragment.fillMapData and StockDetailFragment, by field id
    private String auctionFlag; // 422 VCM trigger ("1"/"0")
    private String flagA; // 525 ("1"/"0")
    private String flagB; // 435 CAS status ("1"/"0")
    private String percentText; // 324S1 turnover rate
    private String orderRatioText; // OrderRatioAH
    private String volumeCount; // 78 short-sell turnover, abbreviated
    private String volumeRaw; // 78 short-sell turnover, raw
    private String dayCount; // 227 short-sell date
    private String ratingText; // 420 short-sell 5-day average
    private String ratingPercent; // 419 short-sell percent
    private String yieldText; // 421 ETF premium
    private String yieldAmount; // 436
    private String basicText; // 200 moneyness
    private String diff; // 66 delta
    private String diffPercent; // 68 effective gearing
    private String qualifier; // 234 called
    private String strikeText; // 203 change to call price
    private String premiumText; // 202 percent change to call price
    private String premiumValue; // 67 gearing
    private String premiumRate; // 79 premium
    private String avgPrice; // 44 dividend per share
    private String expiryText; // 80 trading days left
    private String extraTextA; // 438
    private String extraTextB; // 437
    private String underlyingPrice; // 34 of the underlying
    private String underlyingChangePercent; // 36 of the underlying
    private String underlyingChange; // 40 of the underlying
    /**
     * Unlike the text fields around it, this holds a BidAskPair object by reference.
     * getBidAskVolume returns that same object, so changes made to it elsewhere show through.
     */
    private BidAskPair bidAskVolume;

    /**
     * Flag texts are returned raw. Callers comparing them must match the exact stored string,
     * because no trimming or case folding happens here.
     */
    public String getAuctionFlag() {
        return auctionFlag;
    }

    public void setAuctionFlag(String auctionFlag) {
        this.auctionFlag = auctionFlag;
    }

    public String getFlagA() {
        return flagA;
    }

    public void setFlagA(String flagA) {
        this.flagA = flagA;
    }

    public String getFlagB() {
        return flagB;
    }

    public void setFlagB(String flagB) {
        this.flagB = flagB;
    }

    public String getPercentText() {
        return percentText;
    }

    public void setPercentText(String percentText) {
        this.percentText = percentText;
    }

    public String getOrderRatioText() {
        return orderRatioText;
    }

    public void setOrderRatioText(String orderRatioText) {
        this.orderRatioText = orderRatioText;
    }

    public String getVolumeCount() {
        return volumeCount;
    }

    public void setVolumeCount(String volumeCount) {
        this.volumeCount = volumeCount;
    }

    public String getVolumeRaw() {
        return volumeRaw;
    }

    public void setVolumeRaw(String volumeRaw) {
        this.volumeRaw = volumeRaw;
    }

    public String getDayCount() {
        return dayCount;
    }

    public void setDayCount(String dayCount) {
        this.dayCount = dayCount;
    }

    public String getRatingText() {
        return ratingText;
    }

    public void setRatingText(String ratingText) {
        this.ratingText = ratingText;
    }

    public String getRatingPercent() {
        return ratingPercent;
    }

    public void setRatingPercent(String ratingPercent) {
        this.ratingPercent = ratingPercent;
    }

    public String getYieldText() {
        return yieldText;
    }

    public void setYieldText(String yieldText) {
        this.yieldText = yieldText;
    }

    public String getYieldAmount() {
        return yieldAmount;
    }

    public void setYieldAmount(String yieldAmount) {
        this.yieldAmount = yieldAmount;
    }

    public String getBasicText() {
        return basicText;
    }

    public void setBasicText(String basicText) {
        this.basicText = basicText;
    }

    /**
     * diff and diffPercent are stored separately. Neither is calculated from the other or from
     * nominal.
     */
    public String getDiff() {
        return diff;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }

    public String getDiffPercent() {
        return diffPercent;
    }

    public void setDiffPercent(String diffPercent) {
        this.diffPercent = diffPercent;
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public String getStrikeText() {
        return strikeText;
    }

    public void setStrikeText(String strikeText) {
        this.strikeText = strikeText;
    }

    public String getPremiumText() {
        return premiumText;
    }

    public void setPremiumText(String premiumText) {
        this.premiumText = premiumText;
    }

    public String getPremiumValue() {
        return premiumValue;
    }

    public void setPremiumValue(String premiumValue) {
        this.premiumValue = premiumValue;
    }

    public String getPremiumRate() {
        return premiumRate;
    }

    public void setPremiumRate(String premiumRate) {
        this.premiumRate = premiumRate;
    }

    public String getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(String avgPrice) {
        this.avgPrice = avgPrice;
    }

    public String getExpiryText() {
        return expiryText;
    }

    public void setExpiryText(String expiryText) {
        this.expiryText = expiryText;
    }

    public String getExtraTextA() {
        return extraTextA;
    }

    public void setExtraTextA(String extraTextA) {
        this.extraTextA = extraTextA;
    }

    public String getExtraTextB() {
        return extraTextB;
    }

    public void setExtraTextB(String extraTextB) {
        this.extraTextB = extraTextB;
    }

    /**
     * The underlying's values are held apart from this instrument's own nominal, chg and
     * chgPercent. Setting one side never updates the other.
     */
    public String getUnderlyingPrice() {
        return underlyingPrice;
    }

    public void setUnderlyingPrice(String underlyingPrice) {
        this.underlyingPrice = underlyingPrice;
    }

    public String getUnderlyingChangePercent() {
        return underlyingChangePercent;
    }

    public void setUnderlyingChangePercent(String underlyingChangePercent) {
        this.underlyingChangePercent = underlyingChangePercent;
    }

    public String getUnderlyingChange() {
        return underlyingChange;
    }

    public void setUnderlyingChange(String underlyingChange) {
        this.underlyingChange = underlyingChange;
    }

    public BidAskPair getBidAskVolume() {
        return bidAskVolume;
    }

    /**
     * Passing null clears the pair. A non-null pair is kept as given, not copied.
     */
    public void setBidAskVolume(BidAskPair bidAskVolume) {
        this.bidAskVolume = bidAskVolume;
    }

}
