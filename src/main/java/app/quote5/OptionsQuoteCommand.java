/*
 * Parses the same "index:prefix.id[,size]" upload format for options. Each index's ids go into
 * indexListMap and any size into widthMap and heightMap. One trading list is then built under
 * "OptionsQuote" with the flag true, and the method always returns null.
 */
package app.quote5;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;
import market.util.MarketUtils;

import java.util.ArrayList;

public class OptionsQuoteCommand extends RequestDispatcher {
	@Override
	public Response2 handleUpload(String command, HttpRequest request) {
		String indexOptionStr = request.getBody().toString();
		SessionData sessionData = getConfig().getResolver();
		// Any body type is accepted through toString. The trim applies only to this emptiness
		// test, so the split below runs on the untrimmed text and surrounding whitespace stays in
		// the first index and the last id.
		if(indexOptionStr!=null && !indexOptionStr.trim().isEmpty()) {
			// Entries are "$"-separated, each "index:prefix.id[,size]|prefix.id[,size]|..."
			String[] indexOptionArr = indexOptionStr.split("\\$");
			for (String indexOptionId : indexOptionArr) {
				String index = indexOptionId.split(":")[0];
				String[] op  = indexOptionId.split(":")[1].split("\\|");
				ArrayList<String> optionList = new ArrayList<>();
				for (String s : op) {
					// For example, "OPT:X.55,30" adds "55" and stores "30" under "OPT"; an entry
					// with no dot throws.
					String sub = s.split("\\.")[1];
					if(sub.split(",").length==2) {
						String id = sub.split(",")[0];
						String size = sub.split(",")[1];
						sessionData.widthMap.put(index, size);
						sessionData.heightMap.put(index, size);
						optionList.add(id);
					} else {
						optionList.add(sub);
					}
				}
				// This put runs for every index, replacing any earlier list stored under the same
				// key.
				sessionData.indexListMap.put(index, optionList);
			}
			MarketUtils.fillTradingLists(sessionData, sessionData.indexListMap,"OptionsQuote", true, getConfig());
		}
		
		return null;
	}
}
