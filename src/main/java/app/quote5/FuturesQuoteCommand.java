/*
 * Parses an uploaded text body that lists, for each index, the ids to track. It stores those id
 * lists and any per-index size in the shared session data, then builds trading lists for two
 * futures quote kinds from the same map. The method always returns null, so its only effect is on
 * the session data.
 */
package app.quote5;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;
import market.util.MarketUtils;

import java.util.ArrayList;

public class FuturesQuoteCommand extends RequestDispatcher {
	@Override
	public Response2 handleUpload(String reqCmd, HttpRequest request) {
		SessionData sessionData=getConfig().getResolver();
		// Bodies that are not strings are skipped entirely.
		if (request.getBody() instanceof String) {
			String indexOptionStr=((String)request.getBody()).trim();
			if(!indexOptionStr.isEmpty()) {
				// Entries are "$"-separated, each "index:prefix.id[,size]|prefix.id[,size]|..."
				String[] tmpArr1=indexOptionStr.split("\\$");
				for(String indexStr:tmpArr1) {
					String[] tmpArr2=indexStr.split(":");
					String indexId=tmpArr2[0];
					String[] tmpArr3=tmpArr2[1].split("\\|");
					ArrayList<String> indexIdList=new ArrayList<>();
					for(String indexOptionId:tmpArr3) {
						// Only the text after the first dot is kept, and an entry with no dot
						// throws ArrayIndexOutOfBoundsException.
						String newId=indexOptionId.split("\\.")[1];
						// For example, "IDX:P.123,40" adds id "123" and stores "40" under "IDX" in
						// both widthMap and styleMap, while "P.123" adds just "123"; a later sized
						// entry for the same index overwrites the earlier size.
						if(newId.split(",").length==2) {
							String id=newId.split(",")[0];
							String sizes=newId.split(",")[1];
							sessionData.widthMap.put(indexId,sizes);
							sessionData.styleMap.put(indexId,sizes);
							indexIdList.add(id);
						} else {
							indexIdList.add(newId);
						}
					}
					if(!indexIdList.isEmpty())
						sessionData.tagListMap.put(indexId,indexIdList);
				}
				// Both builds read the same tagListMap with the flag false, whereas the options
				// handler passes true.
				MarketUtils.fillTradingLists(sessionData,sessionData.tagListMap,"FuturesQuote",false,getConfig());
				MarketUtils.fillTradingLists(sessionData,sessionData.tagListMap,"DualFuturesQuote",false,getConfig());
			}
		}
		return null;
	}
}
