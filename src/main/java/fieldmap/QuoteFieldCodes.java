/*
 * Holds a fixed table from field names to the string codes requested for them, plus helpers that
 * look up a code and relabel post-market results. toCode reads the shared static map and falls
 * back to the name itself when no entry exists. markPostField and applyPostFieldName change the
 * response held by a ResultCounter in place and return the same object; they differ only in
 * whether the code also gains the "US" suffix. isUsPostCode and isPlainPostCode test a name and
 * code against those same eight post-market numbers, and no call order is enforced between any of
 * these helpers.
 */
package fieldmap;

import app.network.ResultCounter;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so the class only groups the table and helpers, and every caller shares
 * the one map instance.
 */
public class QuoteFieldCodes {

	/**
	 * Maps a field name to the wire code requested for it. Codes are strings, not numbers, because
	 * some carry suffixes such as "US", "O1" or "S1", and some are the field name itself. Later
	 * puts with the same key overwrite earlier ones. Codes "494" to "505" are reused, plain and with
	 * a "US" suffix, so the map cannot be inverted into a code-to-name lookup.
	 */
	public static final Map<String, String> fieldCodes = new HashMap<String, String>() {
		{
			// These puts run in the anonymous subclass's instance initializer, once, when the
			// class is initialized. The map stays an ordinary mutable HashMap afterwards, so any
			// code holding a reference can still add or replace entries.
			put("code", "1");
			put("tcName", "2");
			put("scName", "3");
			put("enName", "4");
			put("sma10", "5");
			put("sma20", "6");
			put("sma50", "7");
			put("sma250", "8");
			put("mthHigh1", "9");
			put("mthLow1", "10");
			put("wkHigh52", "11");
			put("wkLow52", "12");
			put("market", "13");
			put("industryRelation", "14");
			put("indexRelation", "15");
			put("securityType", "16");
			put("hv20", "17");
			put("marketCap", "18");
			put("mNav", "19");
			put("exercisePrice", "20");
			put("entitlementRatio", "22");
			put("issuerNameTChi", "23");
			put("issuerNameSChi", "24");
			put("issuerNameEng", "25");
			put("lpCode", "26");
			put("warrantType", "27");
			put("callPrice", "28");
			put("CBBCType", "29");
			put("srRU", "31");
			put("CBBCRelation", "32");
			put("warrantRelation", "33");
			put("nominal", "34");
			put("perChange", "36");
			put("turnover", "37");
			put("volume", "38");
			put("noOfTrans", "39");
			put("change", "40");
			put("high", "41");
			put("low", "42");
			put("peRatio", "43");
			put("dps", "44");
			put("eps", "45");
			put("expectEps", "46");
			put("expectDps", "47");
			put("expectmNav", "48");
			put("close", "49");
			put("iep", "50");
			put("iev", "51");
			put("ask", "52");
			put("bid", "53");
			put("open", "54");
			put("percentYield", "55");
			put("expectPercentYield", "56");
			put("expectPeRatio", "57");
			put("weightedAverage", "58");
			put("volumeRatio", "59");
			put("volT", "60");
			put("amtT", "61");
			put("percentMNav", "62");
			put("expectNetProfit", "63");
			put("percentIV", "64");
			put("conversionCost", "65");
			put("delta", "66");
			put("gearingRatio", "67");
			put("effectiveGearingRatio", "68");
			put("daysToExpiry", "69");
			put("lastTradingDate", "70");
			put("lpBuyVolume", "71");
			put("lpBuyPrice", "72");
			put("lpSoldVolume", "73");
			put("lpSoldPrice", "74");
			put("outstandingQuantity", "75");
			put("perOutstandingQuantity", "76");
			put("unitsIssued", "77");
			put("shortsell", "78");
			put("percentPremium", "79");
			put("availableTradingDay", "80");
			put("summaryQueue", "81");
			put("brokerQueue", "83");
			put("boardLot", "84");
			put("currency", "85");
			put("spread", "86");
			put("bidaskforcebar", "87");
			put("buysellforcebar", "88");
			put("indBuysellforcebar", "89");
			put("adrCloseHKD", "90");
			put("adrPercentChg", "91");
			put("priceUpDown", "92");
			put("underlyingCBBCTurnover", "93");
			put("underlyingWARTurnover", "94");
			put("d52WeekNHigh", "95");
			put("d52WeekNLow", "96");
			put("freeText", "97");
			put("industryBuySellTurnoverRatioBar", "99");
			put("warPerOutstandingQuantity", "100");
			put("CBBCPerOutstandingQuantity", "101");
			put("warOutstandingQuantity", "102");
			put("CBBCOutstandingQuantity", "103");
			put("industryTurnover", "104");
			put("industryPerMT", "105");
			put("rate", "106");
			put("premium", "107");
			put("warNewListing", "109");
			put("CBBCNewListing", "110");
			put("warExpiring", "111");
			put("CBBCExpiring", "112");
			put("CBBCKnockOuts", "113");
			put("CBBCHighRisk", "114");
			put("previousDayTurnover", "115");
			put("perPreviousDayTurnoverOfMT", "116");
			put("upLimit", "117");
			put("downLimit", "118");
			put("singleQty", "119");
			put("futureQueue", "120");
			put("lastQty", "121");
			put("lastIndicator", "122");
			put("prvVol", "123");
			put("chgVol", "124");
			put("g_o_i", "125");
			put("n_o_i", "126");
			put("chgGOI", "127");
			put("chgNOI", "128");
			put("eas", "129");
			put("time", "131");
			put("l_high", "133");
			put("l_low", "134");
			put("ttlVol", "135");
			put("ttlPrvVol", "136");
			put("ttlGOI", "137");
			put("ttlNOI", "138");
			put("ttlChgGOI", "139");
			put("ttlChgNOI", "140");
			put("comboSeriesName", "145");
			put("fpp1M", "148");
			put("fpp3M", "149");
			put("fpp6M", "150");
			put("fpp1Y", "151");
			put("avgPerChange", "153");
			put("bidAskForceBarNormal", "158");
			put("priceUpDownNoChangeNoTurnover", "160");
			put("perMoneyness", "200");
			put("stock2SpreadTable", "201");
			put("perChgToCallPrc", "202");
			put("chgToCallPrc", "203");
			put("issuerPrice", "204");
			put("prosticksModalPoint", "205");
			put("prosticksModalCount", "206");
			put("prosticksActiveRangeUP", "207");
			put("prosticksActiveRangeLow", "208");
			put("nbv", "209");
			put("currencyFinStmt", "210");
			put("netProfit", "211");
			put("currencyProfitEstSummary", "212");
			put("listCurrency", "215");
			put("listPrice", "216");
			put("listDate", "217");
			put("isc", "218");
			put("eventRemindar_ExDate", "219");
			put("eventRemindar_PayDate", "220");
			put("eventRemindar_AnnDate", "221");
			put("eventRemindar_ResultDate", "222");
			put("eventRemindar", "223");
			put("dividendAnnouncement", "224");
			put("disclosureofInterests", "225");
			put("fundRaising", "226");
			put("shortSellDate", "227");
			put("asc", "228");
			put("noAdjHistHigh", "229");
			put("noAdjHistLow", "230");
			put("issuerInitEng", "231");
			put("issuerInitTChi", "232");
			put("issuerInitSChi", "233");
			put("called", "234");
			put("turnover_top50", "235");
			put("cCloseAt1MthsAgo", "237");
			// The value 323 sits out of sequence among 237 to 239, which has no effect because
			// lookups go by key and HashMap keeps no insertion order.
			put("cCloseAt3MthsAgo", "323");
			put("cCloseAt6MthsAgo", "238");
			put("cCloseAt12MthsAgo", "239");
			put("dSummaryQueue", "241");
			put("underlyingAssetTC", "245");
			put("underlyingAssetSC", "246");
			put("underlyingAssetEng", "247");
			put("categoryTC", "248");
			put("categorySC", "249");
			put("categoryEng", "250");
			put("stkSuspendReminder", "286");
			put("nav", "289");
			put("etfNavDate", "290");
			put("ahftMktStatus", "292");
			put("ratio", "299");
			put("prefixGBName", "315");
			put("perMaxRise", "316");
			put("perMaxDecline", "317");
			put("sSummaryQueue", "318");
			put("raldeLia", "319");
			put("stockIndustry", "320");
			put("freeFloatISC", "324");
			put("upLimitPrice", "325");
			put("downLimitPrice", "326");
			put("reachLimitUpDown", "327");
			put("blockTradeTurnoverRatioBar", "400");
			put("blockTurnover", "401");
			put("blockVolume", "402");
			put("pbRatio", "406");
			put("p_est_nav", "407");
			put("prem", "409");
			put("rsi9", "417");
			put("rsi14", "418");
			put("shortSellPercent", "419");
			put("shortSell5SMA", "420");
			put("ETFPremium", "421");
			put("vcmTrigger", "422");
			put("vcmIndicator", "423");
			put("casRefPrice", "424");
			put("iepRefPriceUpLimit", "425");
			put("iepRefPriceLowLimit", "426");
			put("casDirection", "427");
			put("casBalanceQty", "428");
			put("casIndicator", "429");
			put("tradeStatusID", "430");
			put("vcmTime", "431");
			put("vcmTriggerPeriod", "432");
			put("etfIOPV", "434");
			put("casStatus", "435");
			put("S_HK_SZ_RaldeLia", "437");
			put("preOpen", "473");
			put("preHigh", "474");
			put("preLow", "475");
			put("preNominal", "477");
			put("preChange", "478");
			put("prePerChange", "479");
			put("preNoOfTrans", "480");
			put("preTransQueue", "481");
			put("preTranQueueTickNo", "482");
			put("preTurnover", "485");
			put("preAsk", "488");
			put("preBid", "489");
			put("postOpen", "490");
			put("postHigh", "491");
			put("postLow", "492");
			// The eight post-market fields from postNominal to postAsk are stored with the "US"
			// suffix. The two helpers below that relabel responses accept exactly these eight
			// numbers.
			put("postNominal", "494US");
			put("postChange", "495US");
			put("postPerChange", "496US");
			put("postNoOfTrans", "497US");
			put("postTransQueue", "498US");
			put("postTranQueueTickNo", "499US");
			put("postTurnover", "502US");
			put("postAsk", "505US");
			// postBid has the plain code "506" with no suffix. It is not one of the cases handled
			// below, so a response carrying "506" passes through both relabeling helpers
			// unchanged.
			put("postBid", "506");
			put("dayClose", "517");
			// "324S1" and "324" (freeFloatISC) are different strings, so they are separate codes
			// despite the shared digits.
			put("turnoverRate", "324S1");
			// Several codes are words rather than numbers, and some equal their own key. For those
			// fields, toCode returns the same text whether or not the entry is present.
			put("orderRatioAH", "OrderRatioAH");
			put("tickTransQueue", "TICK");
			put("transQueue", "161");
			put("82S2_transQueue", "82S2_transQueue");
			put("161_transQueue", "161S1");
			put("82S1_transQueue", "82S1");
			put("orderRatio", "OrderRatio");
			// Both codes share the numeric prefix of close ("49") and differ only by suffix, as do
			// optionPrv_Close ("49O1") and the other "O1" codes below that reuse base numbers.
			put("limitUp", "49C1");
			put("limitDown", "49C2");
			put("fluctuation", "Fluctuation");
			put("Data4MoneyFlow", "Data4MoneyFlow");
			put("Data4ShortSell", "Data4ShortSell");
			put("Data4Warrant", "Data4Warrant");
			put("Data4H", "Data4H");
			put("Data4A", "Data4A");
			put("Premium4AH", "Premium4AH");
			put("optionNorminal", "34O1");
			put("optionVol", "38O1");
			put("optionChg", "40O1");
			put("optionHigh", "41O1");
			put("optionLow", "42O1");
			put("optionPrv_Close", "49O1");
			put("optionAsk", "52O1");
			put("optionBid", "53O1");
			put("optionOpen", "54O1");
			put("optionBidAsk", "119O1");
			put("optionLast_Qty", "121O1");
			put("optionLastIndicator", "122O1");
			put("optionPre_Vol", "123O1");
			put("optionChgVol", "124O1");
			put("optionGOI", "125O1");
			put("optionNOI", "126O1");
			put("optionChgGOI", "127O1");
			put("optionChgNOI", "128O1");
			put("transSummary", "TRANSSUM");
			put("hotSectors", "HotSectors");
			put("DailyQuotaData", "DailyQuotaData");
			put("MonthlyQuotaData", "MonthlyQuotaData");
			put("Top10StockConnectTurnover", "Top10StockConnectTurnover");
			put("exchangeCode", "451");
			put("allDividendAnnouncement", "458");
			put("operatingReveuePerShare", "459");
			put("bookValuePerShare", "460");
			put("cashFlowYield", "461");
			put("enterpriseValue", "462");
			put("revenue", "463");
			put("MSEarningsPerShare", "464");
			put("MSForwardEstimateEPS", "465");
			put("MSMediumBusinessDesc", "466");
			put("preVolume", "467");
			put("postVolume", "468");
			put("CUSIP", "469");
			put("generalInstrumentStatus", "471");
			put("msIndCd", "472");
			// From here to strikeWidth, the plain numbers "494" to "505" are used. markPostField
			// rewrites any response whose code is "494", "495", "496", "497", "498", "499", "502"
			// or "505" into a post-market field. It does so without regard to which field the code
			// was requested for.
			put("lowerStrikePrice", "494");
			put("upperStrikePrice", "495");
			put("inTheRangePayment", "496");

			put("outOfTheRangePayment", "497");
			put("potentialReturn", "498");
			put("upperStrikeDistance", "499");
			put("upperStrikeDistanceRate", "500");
			put("lowerStrikeDistance", "501");
			put("lowerStrikeDistanceRate", "502");
			put("strikeDistanceRate", "503");
			put("isInTheRange", "504");
			put("strikeWidth", "505");

			// Self-mapped entries, so toCode("underlyingEN") yields "underlyingEN".
			put("underlyingEN", "underlyingEN");
			put("underlyingSC", "underlyingSC");
			put("underlyingTC", "underlyingTC");

		}
	};

	// Turns a plain post-market code into its "US" form and sets the matching field name
	public static ResultCounter markPostField(ResultCounter r) {
	    // A switch on a String calls hashCode, so a null code throws NullPointerException here
	    // instead of falling through.
	    switch (r.getResponse().getCode()) {
	        // Both the code and the name are overwritten. Calling this twice is harmless: after
	        // the first call the code is "494US", which matches no case, so nothing further
	        // changes.
	        case "494": r.getResponse().setCode("494US"); r.getResponse().setName("postNominal"); break;
	        case "495": r.getResponse().setCode("495US"); r.getResponse().setName("postChange"); break;
	        case "496": r.getResponse().setCode("496US"); r.getResponse().setName("postPerChange"); break;
	        case "497": r.getResponse().setCode("497US"); r.getResponse().setName("postNoOfTrans"); break;
	        case "498": r.getResponse().setCode("498US"); r.getResponse().setName("postTransQueue"); break;
	        case "499": r.getResponse().setCode("499US"); r.getResponse().setName("postTranQueueTickNo"); break;
	        case "502": r.getResponse().setCode("502US"); r.getResponse().setName("postTurnover"); break;
	        case "505": r.getResponse().setCode("505US"); r.getResponse().setName("postAsk"); break;
	    }
	    // The argument itself is returned, not a copy, so the caller's ResultCounter already holds
	    // the new values.
	    return r;
	}
	
	/**
	 * True only when name contains the substring "US" (case-sensitive) and code is one of the
	 * eight post-market numbers, with or without the suffix. For example, ("X.US", "494") and
	 * ("X.US", "494US") both give true, while ("X.us", "494") gives false.
	 */
	public static boolean isUsPostCode(String name,String code) {
		// Because of the short-circuit &&, code is only dereferenced when name contains "US". A
		// null code with such a name throws, and a null name always throws.
		return name.contains("US") && (code.equals("494US") || code.equals("495US")
				|| code.equals("496US") || code.equals("497US") || code.equals("498US") || code.equals("499US")
				|| code.equals("502US") || code.equals("505US") || code.equals("494") || code.equals("495")
				|| code.equals("496") || code.equals("497") || code.equals("498") || code.equals("499")
				|| code.equals("502") || code.equals("505"));
	}

	/**
	 * Accepts only the unsuffixed forms, so ("X.US", "494") is true but ("X.US", "494US") is
	 * false. A response for which this holds is one that markPostField would change.
	 */
	public static boolean isPlainPostCode(String name, String code) {
		return name.contains("US")
				&& (code.equals("494") || code.equals("495") || code.equals("496") || code.equals("497")
						|| code.equals("498") || code.equals("499") || code.equals("502") || code.equals("505"));
	}

	
    /**
     * Two map lookups are done, containsKey then get. For example, "close" gives "49", while an
     * unknown name such as "foo" comes back as "foo". A null name is not a key in the map, so it
     * returns null.
     */
    public static String toCode(String name) {
        return fieldCodes.containsKey(name) ? fieldCodes.get(name) : name; // 有码用码，无码用原名
    }

	// Sets the post-market field name for a plain or "US" post-market code, keeping the code
	public static ResultCounter applyPostFieldName(ResultCounter r) {
	    // Unlike markPostField, the code is left as received, so a plain "494" stays "494" but its
	    // name becomes postNominal. Null codes throw for the same reason as in the switch above.
	    switch (r.getResponse().getCode()) {
	        // Both spellings map to one name, so running this after markPostField gives the same
	        // name that markPostField already set.
	        case "494": case "494US": r.getResponse().setName("postNominal"); break;
	        case "495": case "495US": r.getResponse().setName("postChange"); break;
	        case "496": case "496US": r.getResponse().setName("postPerChange"); break;
	        case "497": case "497US": r.getResponse().setName("postNoOfTrans"); break;
	        case "498": case "498US": r.getResponse().setName("postTransQueue"); break;
	        case "499": case "499US": r.getResponse().setName("postTranQueueTickNo"); break;
	        case "502": case "502US": r.getResponse().setName("postTurnover"); break;
	        case "505": case "505US": r.getResponse().setName("postAsk"); break;
	    }
	    // Codes outside the sixteen listed cases, such as "506" or "500", leave the response
	    // untouched.
	    return r;
	}

	
}
