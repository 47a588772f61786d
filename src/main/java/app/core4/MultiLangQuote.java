package app.core4;

import com.talrotia.library.external.utils.SettingHelper;

import java.io.Serializable;

/**
 * Serializable quote holder; rankIndex starts at -1, which marks a quote whose rank was never set.
 */
public class MultiLangQuote implements Serializable {

	private int rankIndex = -1;
	private String symbolName;
	private String sectorName;
	private String categoryName;
	private double lastPrice;
	private String currencyCode;
	private double changeValue;
	private String openText;
	private String closeText;
	private String bidText;
	private String askText;
	private String dayHighText;
	private String dayLowText;
	private String yieldText;
	private String indexText;
	/**
	 * peRatio and marketValue are boxed Doubles, so they stay null when unset, while lastPrice and
	 * changeValue default to 0.0 and cannot tell unset from zero.
	 */
	private Double peRatio;
	private String tradeVolume;
	private String tradeAmount;
	private String marketCap;
	private String nameTc;
	private String nameSc;
	private String nameEn;
	private Double marketValue;
	private String statusText;

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setChangeValue(double changeValue) {
		this.changeValue = changeValue;
	}

	public void setOpenText(String openText) {
		this.openText = openText;
	}

	public void setCloseText(String closeText) {
		this.closeText = closeText;
	}

	public void setBidText(String bidText) {
		this.bidText = bidText;
	}

	public void setAskText(String askText) {
		this.askText = askText;
	}

	public void setDayHighText(String dayHighText) {
		this.dayHighText = dayHighText;
	}

	public void setDayLowText(String dayLowText) {
		this.dayLowText = dayLowText;
	}

	public void setYieldText(String yieldText) {
		this.yieldText = yieldText;
	}

	public void setRankIndex(int rankIndex) {
		this.rankIndex = rankIndex;
	}

	public void setIndexText(String indexText) {
		this.indexText = indexText;
	}

	public void setPeRatio(Double peRatio) {
		this.peRatio = peRatio;
	}

	public void setTradeVolume(String tradeVolume) {
		this.tradeVolume = tradeVolume;
	}

	public void setTradeAmount(String tradeAmount) {
		this.tradeAmount = tradeAmount;
	}

	public void setMarketCap(String marketCap) {
		this.marketCap = marketCap;
	}

	public void setNameTc(String nameTc) {
		this.nameTc = nameTc;
	}

	public void setNameSc(String nameSc) {
		this.nameSc = nameSc;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public void setMarketValue(Double marketValue) {
		this.marketValue = marketValue;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	/**
	 * @return the symbolName
	 */
	public String getSymbolName() {
		return symbolName;
	}

	/**
	 * @return the sectorName
	 */
	public String getSectorName() {
		return sectorName;
	}

	/**
	 * @return the categoryName
	 */
	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * @param lastPrice the lastPrice to set
	 */
	public void setLastPrice(double lastPrice) {
		this.lastPrice = lastPrice;
	}

	/**
	 * @return the lastPrice
	 */
	public double getLastPrice() {
		return lastPrice;
	}


	/**
	 * @return the currencyCode
	 */
	public String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * @return the changeValue
	 */
	public double getChangeValue() {
		return changeValue;
	}

	/**
	 * @return the openText
	 */
	public String getOpenText() {
		return openText;
	}

	/**
	 * @return the closeText
	 */
	public String getCloseText() {
		return closeText;
	}

	/**
	 * @return the bidText
	 */
	public String getBidText() {
		return bidText;
	}

	/**
	 * @return the askText
	 */
	public String getAskText() {
		return askText;
	}

	/**
	 * @return the dayHighText
	 */
	public String getDayHighText() {
		return dayHighText;
	}

	/**
	 * @return the dayLowText
	 */
	public String getDayLowText() {
		return dayLowText;
	}

	/**
	 * @return the yieldText
	 */
	public String getYieldText() {
		return yieldText;
	}

	/**
	 * @return the rankIndex
	 */
	public int getRankIndex() {
		return rankIndex;
	}

	/**
	 * @return the indexText
	 */
	public String getIndexText() {
		return indexText;
	}

	/**
	 * @return the peRatio
	 */
	public Double getPeRatio() {
		return peRatio;
	}

	/**
	 * @return the tradeVolume
	 */
	public String getTradeVolume() {
		return tradeVolume;
	}

	/**
	 * @return the tradeAmount
	 */
	public String getTradeAmount() {
		return tradeAmount;
	}

	/**
	 * @return the marketCap
	 */
	public String getMarketCap() {
		return marketCap;
	}

	/**
	 * Same language rule as MultiLangInfo: TC (0) gives nameTc, SC (1) gives nameSc, anything else
	 * nameEn; it may return null.
	 */
	public String getLocalizedName() {
		String result = "";
		if (SettingHelper.globalLan == SettingHelper.TC) {
			result = nameTc;
		} else if (SettingHelper.globalLan == SettingHelper.SC) {
			result = nameSc;
		} else {
			result = nameEn;
		}
		return result;
	}

	/**
	 * @return the marketValue
	 */
	public Double getMarketValue() {
		return marketValue;
	}

	/**
	 * @return the statusText
	 */
	public String getStatusText() {
		return statusText;
	}

	/**
	 * @param symbolName the symbolName to set
	 */
	public void setSymbolName(String symbolName) {
		this.symbolName = symbolName;
	}

	/**
	 * @param action the sectorName to set
	 */
	public void setSectorName(String action) {
		this.sectorName = action;
	}

	/**
	 * @param categoryName the categoryName to set
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

}
