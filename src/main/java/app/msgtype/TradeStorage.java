/*
 * Holds static, in-memory books of trades, orders, accounts, portfolios, messages and algo orders,
 * each in a string-keyed map, plus exchange-rate and client lists. Each keyed map has its own
 * read-write lock. The put methods take the write lock to insert or replace an entry. The list
 * getters take the read lock and copy the values into a fresh list, sorted for trades, orders and
 * algo orders, which the response builders then wrap. When an order replaces one under the same
 * key, the two versions are compared to raise user notifications first, while algo orders are
 * merged into the stored record rather than replaced.
 */
package app.msgtype;

import android.content.Context;
import android.content.res.Resources;

import app.core2.AlertNotifier;
import app.log.AppFacade;
import app.log.Logger;
import app.trade2.AppConfig;
import app.trade2.TradeUtil;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.AccountResponse;
import com.talrotia.android.iq.nstd.msg.AlgoOrder;
import com.talrotia.android.iq.nstd.msg.AlgoOrderBookResponse;
import com.talrotia.android.iq.nstd.msg.Client;
import com.talrotia.android.iq.nstd.msg.ExRates;
import com.talrotia.android.iq.nstd.msg.Instruction;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.OrderBookResponse;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.android.iq.nstd.msg.PortfolioResponse;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.nstd.msg.TradeBookResponse;
import com.ettrade.ssplus.android.mib.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TradeStorage {
    /**
     * Each lock guards only the map with the matching name, so holding one does not block readers
     * or writers of another.
     */
    private static final ReentrantReadWriteLock tradeLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock orderLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock accountLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock portfolioLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock messageLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock algoOrderLock = new ReentrantReadWriteLock();
    /**
     * Trades are keyed by exchange id + trade ref, orders by exchange id + original order id, and
     * portfolios by client id + sec id. Accounts use Account.getKey(), messages a date-time
     * string, and algo orders their instruction sequence as text. For example, exchange "X" with
     * order "123" gives the key "X123".
     */
    private static Map<String, Trade> trades = new HashMap<String, Trade>();
    private static Map<String, Order> orders = new HashMap<String, Order>();
    private static Map<String, Account> accounts = new HashMap<String, Account>();
    private static Map<String, Portfolio> portfolios = new HashMap<String, Portfolio>();
    private static Map<String, MsgBase> messages = new HashMap<String, MsgBase>();
    private static Map<String, AlgoOrder> algoOrders = new HashMap<String, AlgoOrder>();
    
    /**
     * Both are overwritten by each putPortfolio call with that portfolio's quantities, so they
     * reflect only the portfolio stored last, not a total across portfolios.
     */
    private static long onHandQty = 0;
    private static long osBuyExchQty = 0;

    /**
     * The setters store the given list object and the getters return it directly, so callers and
     * this class share the same list.
     */
    private static List<ExRates> exRates = new ArrayList<ExRates>();
    private static List<Client> clients = new ArrayList<Client>();

    public static void setClients(List<Client> clients) {
        TradeStorage.clients = clients;
    }

    public static void setExRates(List<ExRates> exRates) {
        TradeStorage.exRates = exRates;
    }

    /**
     * position must be a valid index in the current list. With update true the element there is
     * replaced; with false it is removed and later rates shift down by one.
     */
    public static void updateExRate(int position, ExRates exRate, boolean update) {
        if (update) {
            exRates.set(position, exRate);
        } else {
            exRates.remove(position);
        }
    }

    public static void addExRate(ExRates exRate) {
        exRates.add(exRate);
    }

    /**
     * Any account with the same key is replaced; the existence check only adds a log line.
     */
    public static void putAccount(Account acc) {
        accountLock.writeLock().lock();
        try{
	        String key = acc.getKey();
	        if(accounts.get(key) != null){
	        	Logger.log("TradeStorage", String.format(Locale.getDefault(), "Account[%s] updated.",key));
	        }
	        accounts.put(key, acc);
        }finally{
        	accountLock.writeLock().unlock();
        }
    }
    
    /**
     * If a record with the same instruction sequence exists, the stored object is kept and updated
     * in place. Its type, status, last update time and order time are copied over, and each stored
     * instruction whose sequence matches an incoming one is swapped for it. Incoming instructions
     * with no match in the stored list are not added.
     */
    public static void putAlgoOrder(AlgoOrder algOrder) {
        algoOrderLock.writeLock().lock();
        try{
	        String key = String.valueOf(algOrder.getInstructionSeq());
	        if(algoOrders.get(key) != null){
	        	AlgoOrder oldRec = algoOrders.get(key);
	        	oldRec.setAlgoOrderType(algOrder.getAlgoOrderType());
	        	oldRec.setAlgoOrderStatus(algOrder.getAlgoOrderStatus());
	        	oldRec.setLastUpdateTime(algOrder.getLastUpdateTime());
	        	oldRec.setOrderTime(algOrder.getOrderTime());
	        	List<Instruction> oldInstructions = oldRec.getInstructions();
	        	for (int i = 0; i < oldInstructions.size(); i++) {
	        		Instruction oldOrd = oldInstructions.get(i);
	        		for (Instruction newOrd: algOrder.getInstructions()) {
	        			if (oldOrd.getInstructionSeq() == newOrd.getInstructionSeq()) {
	        				// The matching incoming instruction replaces the one held in the
	        				// stored algo order's list, along with the type, status and time
	        				// fields copied above.
	        				oldInstructions.set(i, newOrd);
	        			}
	        		}
	        	}
        		Logger.log("TradeStorage", String.format(Locale.getDefault(), "AlgoOrder[%s] updated.",key));
        		// Re-putting the stored object under its own key lets the single put below serve
        		// both the new and the update case.
        		algOrder = oldRec;
	        }
	        algoOrders.put(key, algOrder);
        }finally{
        	algoOrderLock.writeLock().unlock();
        }
    }

	/**
	 * The first message for a given date-time key wins; later messages with the same key are
	 * dropped rather than replacing it.
	 */
	public static void putMessage(String dateTime, MsgBase msg) {
    	messageLock.writeLock().lock();
    	try{
    		if(!messages.containsKey(dateTime))
    			messages.put(dateTime,msg);
    	}finally{
    		messageLock.writeLock().unlock();
    	}
	}

	/**
	 * For an existing key, notifyOrderUpdate runs before the put and while the write lock is held,
	 * so it compares the stored version with the incoming one. The new order then replaces the
	 * old.
	 */
	public static void putOrder(Order order) {
    	orderLock.writeLock().lock();
    	try{
	        String key = order.getExchangeId()+order.getOrigOrderId();
	        if(orders.get(key) != null){
	        	Order oldOrder=orders.get(key);
	        	notifyOrderUpdate(oldOrder,order);
		       	Logger.log("TradeStorage",String.format(Locale.getDefault(), "Order[%s] updated.",key));
	
	        }
	        orders.put(key, order);
    	}finally{
    		orderLock.writeLock().unlock();
    	}
	}

	/**
	 * Besides storing the portfolio, this copies its on-hand and outstanding buy exchange
	 * quantities into the static fields, so storing any other portfolio later overwrites them.
	 */
	public static void putPortfolio(Portfolio pf) {
    	portfolioLock.writeLock().lock();
    	try{
	        String key = pf.getClientId()+pf.getSecId();
	        onHandQty = pf.getOnHandQty();
	        osBuyExchQty = pf.getOsBuyExchQty();
	        if(portfolios.get(key) != null){
	        	Logger.log("TradeStorage",String.format(Locale.getDefault(), "clientID [%s] portfolio [%s] updated.", pf.getClientId(), pf.getSecId()));
			}
	        portfolios.put(key, pf);
    	}finally{
    		portfolioLock.writeLock().unlock();
    	}
	}

	/**
	 * On replacement, both versions are serialized with Gson into the log line so the change can
	 * be traced; the incoming trade then replaces the stored one.
	 */
	public static void putTrade(Trade t) {
    	tradeLock.writeLock().lock();
    	try{
	        String key = t.getExchangeId()+t.getTradeRef();
	        if(trades.get(key) != null){
	        	Trade oldTrade=trades.get(key);
	        	Gson gson = new Gson();
	        	String oldObj = gson.toJson(oldTrade);
	        	String newObj = gson.toJson(t);
	        	Logger.log("TradeStorage",String.format(Locale.getDefault(), "Trade[%s] changed from [%s] to [%s]",t.getTradeRef(),oldObj,newObj));
	        }
	        trades.put(key, t);
        }finally{
        	tradeLock.writeLock().unlock();
        }
	}

	/**
	 * Empties only the six keyed maps; exchange rates, clients and the two quantity fields keep
	 * their values.
	 */
	public static void clear() {
        if(trades != null)
            trades.clear();
        if(orders != null)
            orders.clear();
        if(accounts != null)
            accounts.clear();
        if(portfolios != null)
            portfolios.clear();
        if(messages != null)
            messages.clear();
        if(algoOrders != null)
            algoOrders.clear();
	}

	/**
	 * Compares a stored order with its replacement and can show several notifications in one call,
	 * each built from the new order's fields. Every check fires only on a transition: status newly
	 * becoming "Q" or "Rej", a larger fill quantity, or, for an unchanged modify or cancel request
	 * type, the request status newly becoming "Acpt" or "Rej"/"SRej". The new status and request
	 * type are dereferenced on every call, so a null there throws NullPointerException.
	 */
	private static void notifyOrderUpdate(Order oldOrder, Order order) {
		String oldStatus = oldOrder.getStatus();
		String newStatus = order.getStatus();
		
		String oldRequestType = oldOrder.getRequestType();
		String newRequestType = order.getRequestType();
		String oldRequestStatus = oldOrder.getRequestStatus();
		String newRequestStatus = order.getRequestStatus();
		String side = order.getOrderSide();
		String exId = order.getExchangeId();
        String secId = order.getSecId();
        // Quantities are formatted once and reused in every message, with fill and outstanding
        // quantities shown against the filled and queue labels.
        String qty = TradeUtil.formatInt(order.getQty());
        String ccy =order.getCcy();
        String price = order.getPrice();
        String fillQty = TradeUtil.formatInt(order.getFillQty());
        String osQty = TradeUtil.formatInt(order.getOsQty());
        String origOrderId = order.getOrigOrderId();
        
		
		Context ctx = AppFacade.getAppContext();
		String header=ctx.getString(R.string.app_name);
		Resources res = ctx.getResources();
		// Looks up an optional string resource named after the exchange, e.g. exchange "X" gives
		// "notify_X". getIdentifier returns 0 when no such resource exists, so the raw exchange id
		// is kept.
		int resid = res.getIdentifier(String.format("notify_%s", exId), "string", ctx.getPackageName());
		if(resid > 0)
			exId=res.getString(resid);
		// The message fires only on the change into "Q", so refreshing an order that is already at
		// "Q" does not notify again.
		if(newStatus.equals("Q") && !oldStatus.equals("Q")){
			AlertNotifier.showNotification(header, String.format(Locale.getDefault(),"%s #%s.%s %s @%s%s %s; %s/%s %s/%s [%s %s]"
            		,res.getString(side.equals("B")?R.string.notify_order_side_buy:R.string.notify_order_side_sell)
            		,exId,secId,qty,ccy,price,res.getString(R.string.notify_order_success)
            		,fillQty,res.getString(R.string.notify_msg_filled)
            		,osQty,res.getString(R.string.notify_msg_queue)
            		,res.getString(R.string.notify_msg_orderId),origOrderId));
		}
		if(newStatus.equals("Rej") && !oldStatus.equals("Rej")){
			AlertNotifier.showNotification(header, String.format(Locale.getDefault(),"%s #%s.%s %s @%s%s %s; %s/%s %s/%s [%s %s]"
            		,res.getString(side.equals("B")?R.string.notify_order_side_buy:R.string.notify_order_side_sell)
            		,exId,secId,qty,ccy,price,res.getString(R.string.notify_order_reject)
            		,fillQty,res.getString(R.string.notify_msg_filled)
            		,osQty,res.getString(R.string.notify_msg_queue)
            		,res.getString(R.string.notify_msg_orderId),origOrderId));
		}
		// Any increase in fill quantity, including partial fills, gives a message with no result
		// phrase. For example, an old fill of 100 and a new fill of 300 produce a notification
		// showing 300 filled.
		if(order.getFillQty() > oldOrder.getFillQty()){
			 AlertNotifier.showNotification(header, String.format(Locale.getDefault(),"%s #%s.%s %s @%s%s; %s/%s %s/%s [%s %s]"
             		,res.getString(side.equals("B")?R.string.notify_order_side_buy:R.string.notify_order_side_sell)
             		,exId,secId,qty,ccy,price
             		,fillQty,res.getString(R.string.notify_msg_filled)
             		,osQty,res.getString(R.string.notify_msg_queue)
             		,res.getString(R.string.notify_msg_orderId),origOrderId));
		}
		// The request type must be the same in both versions, so the update that first brings in a
		// modify request does not trigger here. Only a later change in that request's status does.
		if(newRequestType.equals(oldRequestType) && (newRequestType.equals("A_MOD")
				|| newRequestType.equals("A_CC_MOD")
				|| newRequestType.equals("A_OM_MOD"))){
			if( newRequestStatus.equals("Acpt") && !oldRequestStatus.equals("Acpt")){
				AlertNotifier.showNotification(header, String.format(Locale.getDefault(),"%s #%s.%s %s @%s%s %s; %s/%s %s/%s [%s %s]"
	            		,res.getString(side.equals("B")?R.string.notify_order_side_buy:R.string.notify_order_side_sell)
						,exId,secId,qty,ccy,price,res.getString(R.string.notify_modify_success)
						,fillQty,res.getString(R.string.notify_msg_filled)
	            		,osQty,res.getString(R.string.notify_msg_queue)
	            		,res.getString(R.string.notify_msg_orderId),origOrderId));
			}
			// "Rej" and "SRej" count as one group: moving between them does not notify, only
			// entering the group from a status outside it.
			if((!oldRequestStatus.equals("Rej") && !oldRequestStatus.equals("SRej"))
					&& (newRequestStatus.equals("Rej") ||  newRequestStatus.equals("SRej"))){
				AlertNotifier.showNotification(header, String.format(Locale.getDefault(),"%s #%s.%s %s @%s%s %s; %s/%s %s/%s [%s %s]"
	            		,res.getString(side.equals("B")?R.string.notify_order_side_buy:R.string.notify_order_side_sell)
						,exId,secId,qty,ccy,price,res.getString(R.string.notify_modify_fail)
						,fillQty,res.getString(R.string.notify_msg_filled)
	            		,osQty,res.getString(R.string.notify_msg_queue)
	            		,res.getString(R.string.notify_msg_orderId),origOrderId));
			}
			
		}
		// Applies the same transition rules as the modify block, here to the cancel request types.
		if(newRequestType.equals(oldRequestType) && (newRequestType.equals("A_CNL") || newRequestType.equals("A_OBO_CNL")
				|| newRequestType.equals("A_OBO_MCNL") || newRequestType.equals("A_TCNL"))){
			if(newRequestStatus.equals("Acpt") && !oldRequestStatus.equals("Acpt")){
				AlertNotifier.showNotification(header, String.format(Locale.getDefault(),"%s #%s.%s %s @%s%s %s; %s/%s %s/%s [%s %s]"
	            		,res.getString(side.equals("B")?R.string.notify_order_side_buy:R.string.notify_order_side_sell)
						,exId,secId,qty,ccy,price,res.getString(R.string.notify_cancel_success)
						,fillQty,res.getString(R.string.notify_msg_filled)
	            		,osQty,res.getString(R.string.notify_msg_queue)
	            		,res.getString(R.string.notify_msg_orderId),origOrderId));
			}
			if((!oldRequestStatus.equals("Rej") && !oldRequestStatus.equals("SRej"))
					&& (newRequestStatus.equals("Rej") ||  newRequestStatus.equals("SRej"))){
				String msg=String.format(Locale.getDefault(),"%s #%s.%s %s @%s%s %s; %s/%s %s/%s [%s %s]"
	            		,res.getString(side.equals("B")?R.string.notify_order_side_buy:R.string.notify_order_side_sell)
						,exId,secId,qty,ccy,price,res.getString(R.string.notify_cancel_fail)
						,fillQty,res.getString(R.string.notify_msg_filled)
	            		,osQty,res.getString(R.string.notify_msg_queue)
	            		,res.getString(R.string.notify_msg_orderId),origOrderId);
				AlertNotifier.showNotification(header, msg);
			   	AlertNotifier.showNotification(header, msg);
			}
		}
	}

	/**
	 * The lookup key is clientId + currency, which must match what Account.getKey produced at put
	 * time. A new Account is built with nine fields copied under the read lock, so setting fields
	 * on the result leaves the stored object unchanged. Returns null when nothing is stored under
	 * the key.
	 */
	public static Account getAccount(String clientId, String currency) {
        Account output=null;
    	accountLock.readLock().lock();
    	try{
	        String key = clientId+currency;
	        Account inp = accounts.get(key);
	        if(inp != null){
	            output=new Account();
                output.setAccId(inp.getAccId());
                output.setAccType(inp.getAccType());
                output.setCcy(inp.getCcy());
                output.setClientId(inp.getClientId());
                output.setCurrentBal(inp.getCurrentBal());
                output.setCurrentBalAdj(inp.getCurrentBalAdj());
                output.setDepositAmt(inp.getDepositAmt());
                output.setPurchasePower(inp.getPurchasePower());
                output.setTradingLimit(inp.getTradingLimit());
	        }
    	}finally{
    		accountLock.readLock().unlock();
    	}
        return output;
	}

	/**
	 * The list is new, but it holds the stored Account objects themselves.
	 */
	public static List<Account> getAccounts() {
		List<Account> list=new ArrayList<Account>();
		accountLock.readLock().lock();
        try{
            list.addAll(accounts.values());
        }finally {
            accountLock.readLock().unlock();
        }
        return list;
	}

	/**
	 * Each response builder wraps a fresh snapshot taken by the matching getter.
	 */
	public static AccountResponse getAccountInfo() {
		AccountResponse resp = new AccountResponse();
		resp.setAccounts(getAccounts());
		return resp;
	}

	public static AlgoOrderBookResponse getAlgoOrderBook() {
		AlgoOrderBookResponse resp = new AlgoOrderBookResponse();
		resp.setAlgoOrderList(getAlgoOrders());
		return resp;
	}

    /**
     * Sorting uses AlgoOrder's natural ordering and is applied to the copied list, not to the map.
     */
    public static List<AlgoOrder> getAlgoOrders() {
        List<AlgoOrder> list=new ArrayList<AlgoOrder>();
		algoOrderLock.readLock().lock();
        try{
            list.addAll(algoOrders.values());
            Collections.sort(list);
        }finally {
            algoOrderLock.readLock().unlock();
        }
        return list;
	}

	public static List<Client> getClients() {
        return clients;
	}

    public static List<ExRates> getExRates() {
        return exRates;
	}
    
    public static MsgBase getMessage(String dtm) {
    	if(messages.containsKey(dtm))
    		return messages.get(dtm); 
		return null;
	}

	/**
	 * For each exchange, finds the highest original order id among stored orders by comparing ids
	 * as longs; e.g. ids "12", "9" and "30" on one exchange give "30". The first id seen for an
	 * exchange is taken without parsing. If a later id or the held one fails to parse, the pair is
	 * logged and the held id stays.
	 */
	public static Map<String, String> getFromOrderId() {
		Map<String, String> res = new HashMap<>();
    	orderLock.writeLock().lock();
    	try{
	        Iterator<Entry<String, Order>> it = orders.entrySet().iterator();
	        while(it.hasNext()){
	            Entry<String, Order> entry = it.next();
	            Order ord = entry.getValue();
	            String exchangeId = ord.getExchangeId();
	            String orderId = ord.getOrigOrderId();
	            if (!res.containsKey(exchangeId)) {
	            	res.put(exchangeId, orderId);
	            } else {
		            try {
		            	String tempLastVal = res.get(exchangeId);
		            	Long newVal = Long.valueOf(orderId);
		            	Long lastVal = Long.valueOf(tempLastVal);
		            	if (newVal>lastVal) {
		            		res.put(exchangeId, orderId);
		            	}
	            	} catch (NumberFormatException nfe) {
	            		Logger.log("TradeStorage", "Error parsing orderId["+orderId+"], lastOrderId["+res.get(exchangeId)+"] "+nfe.getMessage());
	            	}
	            }
	        }
    	}finally{
    		orderLock.writeLock().unlock();
    	}
		return res;
	}

	public static OrderBookResponse getOrderBook() {
		OrderBookResponse resp = new OrderBookResponse();
		resp.setOrders(getOrders());
		return resp;
	}

	public static List<Order> getOrders() {
		List<Order> list=new ArrayList<Order>();
		orderLock.readLock().lock();
        try{
            list.addAll(orders.values());
            Collections.sort(list);
        }finally {
        	orderLock.readLock().unlock();
        }
        return list;
	}

	/**
	 * Groups the original order ids of orders whose status is in AppConfig.pendingStatusCodes by
	 * exchange, then joins each group with ", "; e.g. ids 5 and 7 on exchange X give "5, 7".
	 * Exchanges with no such orders get no entry, and the order within a group follows HashMap
	 * iteration, not id order.
	 */
	public static Map<String, String> getOsOrderId() {
		Map<String, String> res = new HashMap<>();
		Map<String, ArrayList<String>> tempList = new HashMap<>();
    	orderLock.writeLock().lock();
    	try{
	        Iterator<Entry<String, Order>> it = orders.entrySet().iterator();
	        while(it.hasNext()){
	            Entry<String, Order> entry = it.next();
	            Order ord = entry.getValue();
	            String exchangeId = ord.getExchangeId();
	            String orderId = ord.getOrigOrderId();
	            if (!AppConfig.pendingStatusCodes.contains(ord.getStatus())) {
	            	continue;
	            }
	            ArrayList<String> orderList; 
	            if (!tempList.containsKey(exchangeId)) {
	            	orderList = new ArrayList<>();
	            	tempList.put(exchangeId, orderList);
	            } else {
	            	orderList = tempList.get(exchangeId);
	            }
	            orderList.add(orderId);
	        }
    	}finally{
    		orderLock.writeLock().unlock();
    	}
    	// Joining runs after the lock is released, since it reads only the method's own temporary
    	// map.
    	for (Entry<String, ArrayList<String>> entry:tempList.entrySet()) {
    		ArrayList<String> list = entry.getValue();
    		String orderRef = "";
    		for (int i=0;i<list.size();i++) {
    			orderRef+=list.get(i);
    			if (i+1 != list.size()) {
    				orderRef+=", ";
    			}
    		}
    		res.put(entry.getKey(), orderRef);
    	}
		return res;
	}

	/**
	 * Unlike the trade, order and algo order lists, portfolios are returned unsorted.
	 */
	public static List<Portfolio> getPortfolios() {
        List<Portfolio> list=new ArrayList<Portfolio>();
		portfolioLock.readLock().lock();
        try{
            list.addAll(portfolios.values());
        }finally {
            portfolioLock.readLock().unlock();
        }
        return list;
	}
	

	public static PortfolioResponse getPortfolio() {
		PortfolioResponse resp = new PortfolioResponse();
		resp.setPortfolios(getPortfolios());
		return resp;
	}

	/**
	 * Returns the rate of the first entry whose from-currency matches, e.g. "USD" with an entry
	 * for USD at 2.5 gives 2.5. The result is 1 for "HKD", a null currency, a null list or no
	 * match.
	 */
	public static double getExRate(String ccy) {
        double ccyExRate = 1;
        if ((exRates != null) && (ccy != null) && !("HKD".equals(ccy))) {
            for (int i=0; i<exRates.size(); i++) {
                if (ccy.equals(exRates.get(i).getFromCcy())) {
                    ccyExRate = exRates.get(i).getExRate();
                    break;
                }
            }
        }
        return ccyExRate;
	}

	public static TradeBookResponse getTradeBook() {
		TradeBookResponse resp = new TradeBookResponse();
		resp.setTrades(getTrades());
		return resp;
	}

	/**
	 * The copy is sorted by Trade's natural ordering under the read lock; it holds the stored
	 * Trade objects.
	 */
	public static List<Trade> getTrades() {
		List<Trade> list=new ArrayList<Trade>();
		tradeLock.readLock().lock();
        try{
            list.addAll(trades.values());
            Collections.sort(list);
        }finally {
            tradeLock.readLock().unlock();
        }
        return list;
	}

}
