package app.core4;

import com.talrotia.library.external.utils.SettingHelper;

import java.io.Serializable;

/**
 * Serializable holder of text fields for one item with names in three languages; every field is a
 * String and null until set.
 */
public class MultiLangInfo implements Serializable {

	private String keyCode;
	private String symbolCode;
	private String sectorCode;
	private String nameEn;
	private String nameSc;
	private String nameTc;
	private String exchangeCode;
	private String groupName;
	private String helpUrl;
	private String imageUrl;
	private String tradeCode;
	private String marketCode;
	private String orderType;
	private String priceText;
	private String remark;
	private String statusText;
	private String timeText;
	private String unitText;
	private String valueText;
	private String startTime;
	private String endTime;
	private String volumeText;
	private String amountText;
	private String turnoverText;
	private String rateText;
	private String highText;
	private String lowText;

	/**
	 * Some fields have only a setter and others only a getter, so a value set through a setter
	 * without a matching getter cannot be read back from outside this class.
	 */
	public void setVolumeText(String volumeText) {
		this.volumeText = volumeText;
	}

	public void setAmountText(String amountText) {
		this.amountText = amountText;
	}

	public void setTurnoverText(String turnoverText) {
		this.turnoverText = turnoverText;
	}

	public void setRateText(String rateText) {
		this.rateText = rateText;
	}

	public void setHighText(String highText) {
		this.highText = highText;
	}

	public void setLowText(String lowText) {
		this.lowText = lowText;
	}

	public void setSymbolCode(String symbolCode) {
		this.symbolCode = symbolCode;
	}

	public void setSectorCode(String sectorCode) {
		this.sectorCode = sectorCode;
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

	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	/**
	 * @return the keyCode
	 */
	public String getKeyCode() {
		return keyCode;
	}

	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @return the tradeCode
	 */
	public String getTradeCode() {
		return tradeCode;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * @return the volumeText
	 */
	public String getVolumeText() {
		return volumeText;
	}

	/**
	 * @return the highText
	 */
	public String getHighText() {
		return highText;
	}

	/**
	 * @return the lowText
	 */
	public String getLowText() {
		return lowText;
	}

	/**
	 * @return the symbolCode
	 */
	public String getSymbolCode() {
		return symbolCode;
	}

	/**
	 * @return the sectorCode
	 */
	public String getSectorCode() {
		return sectorCode;
	}

	/**
	 * Picks the name by SettingHelper.globalLan: TC (0) gives nameTc, SC (1) gives nameSc, any other value
	 * nameEn. The result is null when the chosen name was never set, even if another language has
	 * one.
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
	 * @param keyCode the keyCode to set
	 */
	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}

	/**
	 * @param groupName the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @param helpUrl the helpUrl to set
	 */
	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}

	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @param tradeCode the tradeCode to set
	 */
	public void setTradeCode(String tradeCode) {
		this.tradeCode = tradeCode;
	}

	/**
	 * @param marketCode the marketCode to set
	 */
	public void setMarketCode(String marketCode) {
		this.marketCode = marketCode;
	}

	/**
	 * @param orderType the orderType to set
	 */
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	/**
	 * @param priceText the priceText to set
	 */
	public void setPriceText(String priceText) {
		this.priceText = priceText;
	}

	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @param statusText the statusText to set
	 */
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	/**
	 * @param timeText the timeText to set
	 */
	public void setTimeText(String timeText) {
		this.timeText = timeText;
	}

	/**
	 * @param unitText the unitText to set
	 */
	public void setUnitText(String unitText) {
		this.unitText = unitText;
	}

	/**
	 * @param valueText the valueText to set
	 */
	public void setValueText(String valueText) {
		this.valueText = valueText;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
