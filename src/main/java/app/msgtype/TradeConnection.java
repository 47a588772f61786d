/*
 * Manages one shared WebSocket connection to the trading server and routes its JSON messages
 * through the app. Outgoing requests get a sequential msgRef, wait in pendingMessages and are
 * flushed once connected. Incoming strings are posted to the main-thread messageHandler, parsed by
 * type, used to update TradeStorage caches and session state, and then passed to registered
 * fragments and MsgQueueActivity listeners. A dropped connection is reported as a synthetic
 * connection message, which drives reconnection, a resume-session request and a data refresh. All
 * state is static; callbackLock guards the listener maps and sendLock guards the send queue.
 */
package app.msgtype;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import app.core2.AlertNotifier;
import app.core2.HeartbeatThread;
import app.core2.LoginParams;
import app.core2.TfaLoginHelper;
import app.core2.UpdateChecker;

import app.chatroom.ChatRoomFragment;
import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.login.LoginView;
import app.msg.MsgQueueActivity;
import app.quote6.QuoteDetailFragment5;
import app.quote6.StockQuoteFragment;
import app.tfa.TfaUtils;
import app.trade2.ReturnCodeMessages;
import app.trade2.TradeUtil;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.AccountRequest;
import com.talrotia.android.iq.nstd.msg.AccountResponse;
import com.talrotia.android.iq.nstd.msg.AlgoOrder;
import com.talrotia.android.iq.nstd.msg.AlgoOrderBookRequest;
import com.talrotia.android.iq.nstd.msg.AlgoOrderBookResponse;
import com.talrotia.android.iq.nstd.msg.AlgoOrderConditionStatusUpdate;
import com.talrotia.android.iq.nstd.msg.AlgoOrderStatusUpdate;
import com.talrotia.android.iq.nstd.msg.AlgoOrderUpdate;
import com.talrotia.android.iq.nstd.msg.ClientInfoRequest;
import com.talrotia.android.iq.nstd.msg.ClientInfoResponse;
import com.talrotia.android.iq.nstd.msg.ConnectionUpdate;
import com.talrotia.android.iq.nstd.msg.ExChangeRateRequest;
import com.talrotia.android.iq.nstd.msg.ExChangeRateResponse;
import com.talrotia.android.iq.nstd.msg.ExRateUpdateResponse;
import com.talrotia.android.iq.nstd.msg.ExRates;
import com.talrotia.android.iq.nstd.msg.ForceUserLogout;
import com.talrotia.android.iq.nstd.msg.Instruction;
import com.talrotia.android.iq.nstd.msg.ModSettingsRequest;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.OrderBookRequest;
import com.talrotia.android.iq.nstd.msg.OrderBookResponse;
import com.talrotia.android.iq.nstd.msg.OrderHistRequest;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.android.iq.nstd.msg.PortfolioRequest;
import com.talrotia.android.iq.nstd.msg.PortfolioResponse;
import com.talrotia.android.iq.nstd.msg.ResponseMsg;
import com.talrotia.android.iq.nstd.msg.ResumeSessionRequest;
import com.talrotia.android.iq.nstd.msg.ResumeSessionResponse;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.nstd.msg.TradeBookRequest;
import com.talrotia.android.iq.nstd.msg.TradeBookResponse;
import com.talrotia.android.iq.nstd.msg.TradeHistRequest;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;
import com.google.gson.Gson;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;


import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

/**
 * Static-only holder; every caller shares one socket, one send queue and one set of listener
 * registrations.
 */
public class TradeConnection
{
	/*
	 *  When AppConfig.debugMode is set, server certificates and host names are checked by the platform's defaults.
	 *  Otherwise the server's public key must match one of serverKeys.
	 */

	private static WebSocket socket;
	/**
	 * Cached by requestInitialData and requestResumeData, and read by requestAccountInfo and the
	 * history requests; no other shown code assigns it.
	 */
	private static String sessionId;
	/**
	 * Incremented once per send(); reset to 0 by disconnect() and reset(), so the first request
	 * after either gets msgRef "1".
	 */
	private static AtomicInteger msgRefCounter = new AtomicInteger(0);
	/**
	 * Read by checkMsgRef as the highest reference seen so far; no shown code writes to it.
	 */
	private static AtomicInteger lastMsgRef = new AtomicInteger(0);
	/**
	 * Set by connect() before the attempt starts and cleared by the connect or close callbacks, so
	 * a second connect() during an attempt does nothing.
	 */
	private static AtomicBoolean connecting = new AtomicBoolean(false);
	private static AtomicBoolean connected = new AtomicBoolean(false);
	/**
	 * Set before a deliberate close so the closed callback skips sending a connection update;
	 * cleared again by that callback or by a successful connect.
	 */
	private static AtomicBoolean closing = new AtomicBoolean(false);

	public static AtomicBoolean resumeAllowed = new AtomicBoolean(true);	// Flag indicating Resume Session can be performed (when no concurrent resume process is taking place).
	public static AtomicBoolean resumePending = new AtomicBoolean(false);	// Flag indicating Resume Session is expected to be performed right after connection is successful.
	public static AtomicBoolean initialDataPending = new AtomicBoolean(true);	// Flag indicating that initial data (from account, order, trade and portfolio) has not received yet. Set to true by default so that when first login, initial data will be requested from server.
	public static boolean initialRequested = false;

	private static AtomicBoolean forceLogoutFlag = new AtomicBoolean(false);	// Flag indicating that ForceLogout message has been received.
	public static AtomicBoolean reconnecting = new AtomicBoolean(false);
	public static AtomicBoolean paused = new AtomicBoolean(false);	// Set when the trade tab is left (TradeMainFragment.onDestroyView).
	public static AtomicBoolean active = new AtomicBoolean(false);	// Cleared when the trade tab is left.

	/**
	 * Guards pendingMessages, so that enqueueing in send() and draining in flushPending() never
	 * interleave.
	 */
	private static final ReentrantLock sendLock = new ReentrantLock();
	private static List<String> pendingMessages = new ArrayList<>();
	private static final ReentrantLock callbackLock = new ReentrantLock();

	/**
	 * Keyed by msgType; each list holds fragments in registration order, without duplicates.
	 * Guarded by callbackLock.
	 */
	private static Map<String, List<Fragment>> fragmentListeners = new HashMap<>();
	private static Map<String, List<MsgQueueActivity>> callbackListeners = new HashMap<>();
	/**
	 * Also receives every tradeUpdate message, in addition to the normal listener dispatch.
	 */
	private static AlertNotifier tradeUpdateHandler = new AlertNotifier();
	private static HeartbeatThread heartbeat = new HeartbeatThread();
	private static final Gson gson = new Gson();

    /**
     * Base64 SHA-256 public-key digests (no padding) that verifyCertificate compares against; a
     * chain is accepted in non-debug mode only if one of its certificates matches.
     */
    private static final String[] serverKeys = {
            "SHiwGnrU504yXTGZjulpieubpBT49nGNYscggGV4XK4",
            "Xu8Aalj1ouFFEY4bR55yO+8emcbuJUKeYFAzQuBYFKg",
            "ZElhD4Zke85ABZZBlpn4SL8h100beB2St8CeERzsx/Y",
            "iJ7Y1IbH3/w3hM4OzAB+nQVc85Ryu6n8uCrcV9rHRCI",
            "zFLXiJCoE/kaips7fiK3lZ4nMaIxf4hWmT6WHICUFc0",
            "RQeZkB42znUfsDIIFWIRiYEcKl7nHwNFwWCrnMMJbVc",
            "RRM1dGqnDFsCJXBTHky16vi1obOlCgFFn/yOhI/y+ho",
            "abQ85wZhxZahHF4/WHKWcCTOkiAYTH2Ae7LbQyGyYtQ",
            "AlOHSbeSPptLwQol4ezUlNKEyBnNgBar2ZnSyt/VTMI",
            "a/MbFrUFutXxonNgnCtEdkxgbZH1qVCADUhn0HaRT6Q",
            "xneb5LxDE/lQA2REfS7I/roYLb5QWbZvYOGWj+Rzcnk",
            "+zdLnl0KCntHHYUarkawmwaCP0wqSMihA0crFSfm6k4",
            "hEJ5FNYP7ZpNILySZtJgiP6UtW3ClYUTRFxXGqWSWQ0",
            "FqJjFz93Elc2ZEqWyGSrHXWOqfyPP0UrZXPIhk18Uyc",
            "DlSspBFl5K8tqZ483Pwtj6CU3cR+htEnyj0rzLFIrww"};
	
	
	// Brings processMessage() onto the UI thread.
    private static Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) 
		{  
			// Runs on the main looper, so all parsing, cache updates and listener callbacks happen
			// on the UI thread, whichever thread the socket delivered the string on.
			processMessage((String)msg.obj);
		}
	};
	
	/**
	 * Moves resumeSession() onto the main thread; triggerResume() posts an empty message here
	 * after a successful connect.
	 */
	private static Handler resumeHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg)
		{
			resumeSession();
		}
	};
	
	/**
	 * Routes one inbound JSON string. Special types are handled first, then the heartbeat is fed,
	 * TradeStorage is updated, and finally listeners registered for that msgType are notified
	 * while callbackLock is held.
	 */
	private static void processMessage(String response)
	{
		MsgBase msgBase = parseMessage(response);
		// Missing or unregistered message types are dropped without notifying anyone.
		if (msgBase == null) return;
		
		String msgType = msgBase.getMsgType();
		
		if (msgType.equals("forceLogout"))
		{
			handleForceLogout((ForceUserLogout) msgBase);
			// Returns before the heartbeat, the caches or the listeners, because handleForceLogout
			// has already reset the connection and cleared all registrations.
			return;
		}
		else if (msgType.equals("tradeUpdate"))
			tradeUpdateHandler.enqueue(gson.fromJson(response, UpdateResponse.class));
		else if (msgType.equals("connection"))
			handleConnectionUpdate((ConnectionUpdate) msgBase);
		else if (msgType.equals("exRateUpdate"))
			handleExRateUpdate((ExRateUpdateResponse) msgBase);
		else if (!msgType.equals("totpAuth") &&
                 !msgType.equals("algoOrderUpdate") &&
                 !msgType.equals("algoOrderStatusUpdate") &&
				 !msgType.equals("algoOrderConditionStatusUpdate"))
			checkMsgRef(msgBase.getMsgRef());
		// Every other message type, including tradeUpdate and connection, is also handed to the
		// heartbeat thread once that thread is running.
		if(heartbeat.isAlive()){
			heartbeat.enqueue(gson.fromJson(response, ResponseMsg.class));
		}
		// Handled before updateCaches so that the data requests it triggers are queued as soon as
		// the session is confirmed.
		if (msgType.equals("resumeSession"))
			handleResumeSession((ResumeSessionResponse) msgBase);
		
		// Update trade data caches.
		updateCaches(msgBase);
		
		// Swap orderBook response with current local order book which includes order updates.
		if (msgType.equals("orderBook"))
			msgBase = TradeStorage.getOrderBook();
		
		// Runs after updateCaches, so TradeStorage already holds these accounts when login setup
		// and listener notification happen.
		if (msgType.equals("accountInfo"))
			handleAccountInfo((AccountResponse) msgBase);
		
		// Notify registered listeners about the updated contents
		callbackLock.lock();
		try
		{
			List<Fragment> fragments = fragmentListeners.get(msgType);
			if (fragments != null)
			{
				// Listeners are called while callbackLock is held; a callback that calls register
				// or unregister on this thread re-enters the lock, because ReentrantLock allows
				// that.
				for (int i = 0; i < fragments.size(); i ++)
					notifyFragment(fragments.get(i), msgBase);
			}
			
			List<MsgQueueActivity> callbacks = callbackListeners.get(msgType);
			if (callbacks != null)
			{
				for (int i = 0; i < callbacks.size(); i ++)
					notifyListener(callbacks.get(i), msgBase);
			}
		}
		finally
		{
			callbackLock.unlock();
		}
	}
	
	/**
	 * A successful resume after a lost connection triggers an incremental refresh
	 * (requestResumeData). Otherwise, if initial data has not been loaded, the full set is
	 * requested. A failed resume sends login action 1.
	 */
	private static void handleResumeSession(ResumeSessionResponse resp)
	{
		TradeUtil.dismissLoadingDialog();
		if (resp.isSuccessful())
		{
			if (LoginView.getLoginCallback() != null)
				LoginView.getLoginCallback().onStatus("resume session success", "");
			
			// getAndSet consumes the flag, so each lost connection causes at most one incremental
			// refresh.
			if (resumePending.getAndSet(false))
				requestResumeData();
			else if (initialDataPending.get()) 
				requestInitialData();
		}
		else if (LoginView.getLoginCallback() != null) 
			LoginView.getLoginCallback().onAction(1);
	}
	
	public static boolean isConnected()
	{
		return connected.get();
	}
	
	/**
	 * Hashes the certificate's encoded public key with SHA-256 and Base64-encodes the digest
	 * without padding. The 32-byte digest becomes 43 characters, and the line break added by the
	 * default Base64 flags is stripped before the comparison with serverKeys.
	 */
	public static boolean verifyCertificate(X509Certificate certificate) throws CertificateException
	{
		boolean isValid = false;
		MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            byte[] encodedKey = Base64.encode(digest.digest(certificate.getPublicKey().getEncoded()), Base64.NO_PADDING);
            String serverKey = new String(encodedKey);
            serverKey=serverKey.replaceAll("\n","");
            for (String key : serverKeys) {
                Logger.debug("TradeConnection", "serverKey:"+serverKey);
                if (serverKey.equals(key)) {
                    isValid = true;
                    break;
                }
            }
        } catch (NoSuchAlgorithmException e) {
			// A missing SHA-256 provider is reported as a certificate failure, so the TLS
			// handshake is rejected instead of the check being skipped.
			throw new CertificateException(e);
		}

        return isValid;
	}

	// Accepts the chain only if each certificate up to a pinned one is signed by the next.
	private static void checkPinnedChain(X509Certificate[] chain) throws CertificateException
	{
		// Walks from the leaf upward. Example: for [leaf, intermediate, root] with the
		// intermediate pinned, the leaf must be within its validity dates and signed by the
		// intermediate; the intermediate then matches and the chain is accepted.
		if (chain == null || chain.length == 0) throw new CertificateException("Invalid certificate");
		for (int i = 0; i < chain.length; i++) {
			if (verifyCertificate(chain[i])) return;
			chain[i].checkValidity();
			// Reaching the last certificate without a match falls through to the rejection below.
			if (i + 1 >= chain.length) break;
			try {
				chain[i].verify(chain[i + 1].getPublicKey());
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
		}
		throw new CertificateException("Invalid certificate");
	}
	
	/**
	 * Closes the socket and clears queued requests, but keeps listener registrations and cached
	 * trade data. Setting closing first stops the closed callback from reporting a connection
	 * update.
	 */
	public static void disconnect()
	{
		pendingMessages.clear();
		closing.set(true);
		// Causes the next successful resume to reload the full initial data set.
		initialDataPending.set(true);
		reconnecting.set(false);
		try
		{
			if (socket != null)
			{
				socket.close();
				socket = null;
			}
		}
		catch (Exception ex)
		{
			Logger.error("TradeConnection", "Websocket close exception:" + ex.getMessage());
		}
		clearPending();
		msgRefCounter.set(0);
	}
	
	/**
	 * Adds the fragment for msgType and replays any cached data to it at once. The four trade book
	 * types also subscribe the fragment to tradeUpdate, so it sees live changes after the
	 * snapshot.
	 */
	public static void register(String msgType, Fragment callback)
	{
		// An unknown type is only logged; the registration still goes ahead.
		if (!MessageTypeRegistry.isKnownType(msgType))
		{
			Logger.error("TradeConnection", String.format(Locale.getDefault(),
					"register(): Undefined msgType [%s] received from [%s]", msgType, callback.toString()));
		}
		callbackLock.lock();
		try
		{
			if (fragmentListeners.get(msgType) == null)
				fragmentListeners.put(msgType, new ArrayList<Fragment>());
			
			List<Fragment> fragments = fragmentListeners.get(msgType);
			if (!fragments.contains(callback))
				fragments.add(callback);
			
			// If the message type has a cached response, use it.
			ResponseMsg resp = null;
			boolean isTradeMsgType = true;
			if (msgType.equals("tradeBook"))
            {
                resp = TradeStorage.getTradeBook();
            }
			else if (msgType.equals("orderBook"))
            {
                resp = TradeStorage.getOrderBook();
            }
			else if (msgType.equals("accountInfo"))
            {
                resp = TradeStorage.getAccountInfo();
            }
			else if (msgType.equals("portfolio"))
			{
				resp = TradeStorage.getPortfolio();
				// Registering for portfolio clears the flag that requestInitialData set.
				initialRequested = false;
			}
			else 
			{
				isTradeMsgType = false;
			}
			// algoOrderBook replays its cache but is not treated as a trade type, so it does not
			// add a tradeUpdate subscription.
			if (msgType.equals("algoOrderBook"))
				resp = TradeStorage.getAlgoOrderBook();

			// The cached replay happens while callbackLock is held and before any live message for
			// this fragment.
			if (resp != null) notifyFragment(callback, resp);
			
			if (isTradeMsgType)
			{
				// If the message type results from trade, register a callback for the tradeUpdate as well.
				if (fragmentListeners.get("tradeUpdate") == null)
					fragmentListeners.put("tradeUpdate", new ArrayList<Fragment>());
				
				List<Fragment> tradeFragments = fragmentListeners.get("tradeUpdate");
				if (!tradeFragments.contains(callback)) tradeFragments.add(callback);
			}
		}
		finally
		{
			callbackLock.unlock();
		}
	}
	
	/** Register a listener to receive a certain type of trade data.
	 *  If there is a cached copy of this type of data, a notification will be fired to its (only) callback upon registration.
	 *  @param msgType - The message type that the listener is interested in.
	 *  @param callback - The listener to register.
	 */
	public static void registerListener(String msgType, MsgQueueActivity callback)
	{
		// Same behaviour as register(Fragment) but for MsgQueueActivity listeners; algoOrderBook
		// has no cached replay here.
		if (!MessageTypeRegistry.isKnownType(msgType))
		{
			Logger.error("TradeConnection", String.format(Locale.getDefault(),
					"register(): Undefined msgType [%s] received from [%s]", msgType, callback.toString()));
		}
		callbackLock.lock();
		try
		{
			if (callbackListeners.get(msgType) == null)
				callbackListeners.put(msgType, new ArrayList<MsgQueueActivity>());
			
			List<MsgQueueActivity> callbacks = callbackListeners.get(msgType);
			if (!callbacks.contains(callback))
				callbacks.add(callback);
			
			// If the message type has a cached response, use it.
			ResponseMsg resp = null;
			boolean isTradeMsgType = true;
			if (msgType.equals("tradeBook"))
				resp = TradeStorage.getTradeBook();
			else if (msgType.equals("orderBook"))
				resp = TradeStorage.getOrderBook();
			else if (msgType.equals("accountInfo"))
				resp = TradeStorage.getAccountInfo();
			else if (msgType.equals("portfolio"))
				resp = TradeStorage.getPortfolio();
			else isTradeMsgType = false;
			
			if (resp != null) notifyListener(callback, resp);
			
			if (isTradeMsgType)
			{
				// If the message type results from trade, register a callback for the tradeUpdate as well.
				if (callbackListeners.get("tradeUpdate") == null)
					callbackListeners.put("tradeUpdate", new ArrayList<MsgQueueActivity>());
				
				List<MsgQueueActivity> tradeCallbacks = callbackListeners.get("tradeUpdate");
				if (!tradeCallbacks.contains(callback)) tradeCallbacks.add(callback);
			}
		}
		finally
		{
			callbackLock.unlock();
		}
	}
	
	/**
	 * Sends a settings change whose map holds only the "token" entry; the session id is taken from
	 * LoginParams, not from the cached field.
	 */
	public static void sendTokenSettings(String token)
	{
		ModSettingsRequest req = new ModSettingsRequest();
		Map<String, String> map = new HashMap<>();
		map.put("token", token);
		req.setSettings(map);
		
		req.setSessionId(LoginParams.valueMap.get("sessionId"));		
		send(req);
	}
	
	/**
	 * Drops all cached trade data, then queues seven requests in a fixed order: account, order
	 * book, trade book, portfolio, exchange rates, client info and algo order book. Each response
	 * refills its part of TradeStorage through updateCaches.
	 */
	public static void requestInitialData()
	{
		TradeStorage.clear();
		initialRequested = true;
		
		sessionId = LoginParams.valueMap.get("sessionId");

		AccountRequest ar = new AccountRequest();
		ar.setSessionId(sessionId);
		// "ALL" is the same consolidation value that handleAccountInfo moves to the front of each
		// account's currency list.
		ar.setConsolidateCcy("ALL");
		send(ar);
		
		OrderBookRequest obr = new OrderBookRequest();
		obr.setSessionId(sessionId);
		send(obr);
		
		TradeBookRequest tbr = new TradeBookRequest();
		tbr.setSessionId(sessionId);
		send(tbr);
		
		PortfolioRequest pfr = new PortfolioRequest();
		pfr.setSessionId(sessionId);
		send(pfr);
		
		ExChangeRateRequest er = new ExChangeRateRequest();
		er.setSessionId(sessionId);
		send(er);
		
		ClientInfoRequest ci = new ClientInfoRequest();
		ci.setClientId("");
		ci.setSessionId(sessionId);
		send(ci);

		AlgoOrderBookRequest aobReq = new AlgoOrderBookRequest();
		aobReq.setSessionId(sessionId);
		send(aobReq);
	}
	
	/**
	 * Unlike requestInitialData, keeps TradeStorage and leaves out the account and client-info
	 * requests. The order book is requested from the stored order ids so that only newer orders
	 * arrive.
	 */
	private static void requestResumeData()
	{
		sessionId = LoginParams.valueMap.get("sessionId");

		OrderBookRequest obr = new OrderBookRequest();
		obr.setSessionId(sessionId);
		obr.setFromOrderId(TradeStorage.getFromOrderId());
		obr.setOsOrderId(TradeStorage.getOsOrderId());		
		send(obr);
		
		TradeBookRequest tbr = new TradeBookRequest();
		tbr.setSessionId(sessionId);
		send(tbr);
		
		PortfolioRequest pfr = new PortfolioRequest();
		pfr.setSessionId(sessionId);
		send(pfr);
		
		ExChangeRateRequest er = new ExChangeRateRequest();
		er.setSessionId(sessionId);
		send(er);

		AlgoOrderBookRequest aobReq = new AlgoOrderBookRequest();
		aobReq.setSessionId(sessionId);
		send(aobReq);
	}
	
	/**
	 * The getAndSet lets only one resume run at a time. resumeAllowed is set back to true only by
	 * the socket's closed callback.
	 */
	private static void resumeSession()
	{
		if (!resumeAllowed.getAndSet(false))
			return;
		
		String loginId = "";
		String sessionId = "";
		try
		{
			loginId = LoginParams.valueMap.get("loginId");
			sessionId = LoginParams.valueMap.get("sessionId");
		}
		catch (NullPointerException e)
		{
			Logger.error("TradeConnection", "resumeSession, ConnectionTool.loginDataMap is null, " + e);
		}
        // The device id is sent hashed and Base64-encoded, never raw.
        String deviceId = TfaUtils.hashToBase64(UpdateChecker.getDeviceId());
		// With no stored session id, no request is sent and handleResumeSession never runs for
		// this connect.
		if (!sessionId.equals(""))
        {
            ResumeSessionRequest rsr = new ResumeSessionRequest();
            rsr.setSessionId(sessionId);
            rsr.setLoginId(loginId);
            rsr.setDeviceId(deviceId);
            send(rsr);
        }
	}
	
	// Send a MsgBase object as JSON string to the server. 
	// A unique msgRef code is automatically generated and assigned to the object when it is sent.
	public static synchronized void send(MsgBase msg)
	{
		msg.setMsgRef(String.valueOf(msgRefCounter.incrementAndGet()));
		String json = new Gson().toJson(msg);
		
		Logger.debug("TradeConnection", String.format(Locale.getDefault(), "[%s] sent", msg.getMsgType()));
		
		sendLock.lock();
		try
		{
			pendingMessages.add(json);
		}
		finally
		{
			sendLock.unlock();
		}
		// Returns at once when not connected; the message then stays queued.
		flushPending();
	}
	
	/** Request account update with a specified clientID. */
	public static void requestAccountInfo(String clientId)
	{
		AccountRequest ar = new AccountRequest();
		ar.setSessionId(sessionId);
		ar.setClientId(clientId);
		ar.setConsolidateCcy("ALL");
		send(ar);
	}
	
	/**
	 * Builds a local connection message and sends it through the same handler as server traffic.
	 * processMessage then handles it in handleConnectionUpdate on the UI thread. "-1" means
	 * connect failed and "-2" means an established connection was lost.
	 */
	private static void notifyConnectionStatus(String returnCode)
	{
		ResponseMsg cu = new ConnectionUpdate();
		cu.setReturnCode(returnCode);
		String json = gson.toJson(cu);
		Message msg = messageHandler.obtainMessage();
	    msg.obj = json;
	    messageHandler.sendMessage(msg);
	}
	
	/** Request order history, 16 records per page.
	 *  @param dateFrom - Earliest inclusive time of the orders.
	 *  @param dateTo - Latest inclusive time of the orders.
	 */
	public static void requestOrderHistory(String dateFrom, String dateTo, String clientId, int page)
	{
		// History pages are fixed at 16 records; page selects which block of 16 the server
		// returns.
		OrderHistRequest ohr = new OrderHistRequest();
		ohr.setClientId(clientId);
		ohr.setPage(page);
		ohr.setDateFrom(dateFrom);
		ohr.setDateTo(dateTo);
		ohr.setPageSize(16);
		ohr.setSessionId(sessionId);
		send(ohr);
	}
	
	/**
	 * Only starts the thread when it is not alive; handleAccountInfo calls this after the first
	 * valid account response.
	 */
	public static void startHeartbeat() {
		if(!heartbeat.isAlive()){
			heartbeat.start();
		}
	}
	
	/** Request trade history, 16 records per page.
	 *  @param dateFrom - Earliest inclusive time of the trades.
	 *  @param dateTo - Latest inclusive time of the trades.
	 */
	public static void requestTradeHistory(String dateFrom, String dateTo, String clientId, int page)
	{
		TradeHistRequest thr = new TradeHistRequest();
		thr.setClientId(clientId);
		thr.setPage(page);
		thr.setDateFrom(dateFrom);
		thr.setDateTo(dateTo);
		thr.setPageSize(16);
		thr.setSessionId(sessionId);
		send(thr);
	}
	
	/**
	 * Posts instead of calling resumeSession directly, so the resume runs on the main thread after
	 * the connect callback returns.
	 */
	public static void triggerResume()
	{
		Message msg = resumeHandler.obtainMessage();
		resumeHandler.sendMessage(msg);
	}
	
	/** Unregister a fragment for a specified message type.
	 *  @param msgType - The message type that the fragment is interested in.
	 *  @param fragment - The fragment to remove.
	 */
	public static void unregister(String msgType, Fragment fragment)
	{
		// Removes only the msgType entry; the tradeUpdate subscription added by register() stays
		// until tradeUpdate is unregistered too.
		callbackLock.lock();
		try
		{
			if (fragmentListeners != null && fragmentListeners.get(msgType) != null)
			{
				List<Fragment> fragments = fragmentListeners.get(msgType);
				if (fragments.contains(fragment)) fragments.remove(fragment);
			}
		}
		finally
		{
			callbackLock.unlock();
		}
	}

	/**
	 * Merges each response type into TradeStorage. Book responses add entries one by one,
	 * tradeUpdate adds the changed order, trade, portfolio and accounts, and the algo status
	 * messages edit stored algo orders in place.
	 */
	private static void updateCaches(MsgBase msgBase)
	{		
		String msgType = msgBase.getMsgType();
		if (msgType.equals("orderBook"))
		{
			List<Order> orders = ((OrderBookResponse) msgBase).getOrders();
			for (int i = 0; i < orders.size(); i ++)
			{
				Order order = orders.get(i);
				if (order != null)
					TradeStorage.putOrder(order);
				else
					Logger.error("TradeConnection", String.format(Locale.getDefault(), "OrderBookResponse has null order."));
			}
		}
		
		if (msgType.equals("accountInfo"))
		{
			List<Account> accounts = ((AccountResponse) msgBase).getAccounts();
			for (int i = 0; i < accounts.size(); i ++)
			{
				Account account = accounts.get(i);
				if (account != null)
					TradeStorage.putAccount(account);
				else
					Logger.error("TradeConnection", String.format(Locale.getDefault(), "AccountInfoResponse has null Account."));
			}
		}
		
		if (msgType.equals("portfolio"))
		{
			List<Portfolio> portfolios = ((PortfolioResponse) msgBase).getPortfolios();
			for (int i = 0; i < portfolios.size(); i ++)
			{
				Portfolio portfolio = portfolios.get(i);
				if (portfolio != null)
					TradeStorage.putPortfolio(portfolio);
				else
					Logger.error("TradeConnection", String.format(Locale.getDefault(), "PortfolioResponse has null profolio."));
			}
		}
		
		if (msgType.equals("tradeBook"))
		{
			List<Trade> trades = ((TradeBookResponse) msgBase).getTrades();
			// A trade book with no list leaves the trade cache unchanged and skips the checks for
			// all later types.
			if(trades==null){
				return ;
			}
			for (int i = 0; i < trades.size(); i ++)
			{
				Trade trade = trades.get(i);
				if (trade != null)
					TradeStorage.putTrade(trade);
				else
					Logger.error("TradeConnection", String.format(Locale.getDefault(), "TradeBookResponse has null trade."));
			}
		}
		
		if (msgType.equals("tradeUpdate"))
		{
			UpdateResponse update = (UpdateResponse) msgBase;
			
			Portfolio portfolio = update.getPortfolio();
			if (portfolio != null) TradeStorage.putPortfolio(portfolio);

			Order order = update.getOrder();
			if (order != null) TradeStorage.putOrder(order);
			
			Trade trade = update.getTrade();
			if (trade != null) TradeStorage.putTrade(trade);
			
			List<Account> accounts = update.getAccounts();
			if (accounts != null)
			{
				for (int i = 0; i < accounts.size(); i ++)
				{
					Account account = accounts.get(i);
					if (account != null) TradeStorage.putAccount(account);
				}
			}
		}

		if (msgType.equals("algoOrderUpdate")) {
			AlgoOrderUpdate algoOrderUpdate = (AlgoOrderUpdate) msgBase;
			AlgoOrder algoOrder = algoOrderUpdate.construct();
			if (algoOrder != null) TradeStorage.putAlgoOrder(algoOrder);
		}

		if (msgType.equals("algoOrderStatusUpdate")) {
			AlgoOrderStatusUpdate algoOrderStatusUpdate = (AlgoOrderStatusUpdate) msgBase;
			List<AlgoOrder> algoOrders = TradeStorage.getAlgoOrders();
			for (AlgoOrder ao : algoOrders) {
				// Matches by instructionSeq; every stored algo order with that sequence has its
				// type, status and times overwritten.
				if (algoOrderStatusUpdate.getInstructionSeq() == ao.getInstructionSeq()) {
					ao.setAlgoOrderType(algoOrderStatusUpdate.getAlgoOrderType());
					ao.setAlgoOrderStatus(algoOrderStatusUpdate.getAlgoOrderStatus());
					ao.setLastUpdateTime(algoOrderStatusUpdate.getLastUpdateTime());
					ao.setOrderTime(algoOrderStatusUpdate.getOrderTime());
				}
			}
		}

		if (msgType.equals("algoOrderConditionStatusUpdate")) {
			AlgoOrderConditionStatusUpdate algoOrderConditionStatusUpdate = (AlgoOrderConditionStatusUpdate) msgBase;
			List<AlgoOrder> algoOrders = TradeStorage.getAlgoOrders();
			for (AlgoOrder ao : algoOrders) {
				// Finds the algo order by instructionSeq, then the instruction whose
				// instructionSeq equals the update's conditionId, and updates that condition's
				// status, time and error code.
				if (algoOrderConditionStatusUpdate.getInstructionSeq() == ao.getInstructionSeq()) {
					List<Instruction> instructions = ao.getInstructions();
					for (Instruction instr : instructions) {
						if (instr.getInstructionSeq() == algoOrderConditionStatusUpdate.getConditionId()) {
							instr.setLastUpdateTime(algoOrderConditionStatusUpdate.getLastUpdateTime());
							instr.setConditionStatus(algoOrderConditionStatusUpdate.getConditionStatus());
							instr.setErrorCode(algoOrderConditionStatusUpdate.getErrorCode());
						}
					}
				}
			}
		}
		
		if (msgType.equals("exRate"))
		{
			// The old list is emptied before it is replaced, so any holder of the previous list
			// sees it become empty.
			if(TradeStorage.getExRates()!=null){
				TradeStorage.getExRates().clear();
			}
			TradeStorage.setExRates(((ExChangeRateResponse) msgBase).getExRates());

			// Exchange rates are also stored as JSON through MainHelper.
			MainHelper.saveExRates(gson.toJson(msgBase));
		}
		
		if(msgType.equals("clientInfo"))
		{
			if(TradeStorage.getClients() != null)
				TradeStorage.getClients().clear();
			TradeStorage.setClients(((ClientInfoResponse)msgBase).getClients());
		}
		
		if (msgType.equals("algoOrderBook")) {
			List<AlgoOrder> algoOrders = ((AlgoOrderBookResponse) msgBase).getAlgoOrderList();
			for (int i = 0; i < algoOrders.size(); i++) {
				AlgoOrder order = algoOrders.get(i);
				if (order != null)
					TradeStorage.putAlgoOrder(order);
				else
					Logger.error("TradeConnection", "AlgoOrderBookResponse has null algoOrder.");
			}
		}
	}
	
	/**
	 * When LoginManager.loginServer is set, swaps the first of two fixed host names found in the
	 * URL for that server. Otherwise the URL is returned unchanged.
	 */
	public static String replaceHost(String wssUrl){
		if(LoginManager.loginServer != null){
			if(wssUrl.contains("trade.broker.example")){
				wssUrl = wssUrl.replace("trade.broker.example", LoginManager.loginServer);
			}else if(wssUrl.contains("ga.broker.example")){
				wssUrl = wssUrl.replace("ga.broker.example", LoginManager.loginServer);
			}
		}
		return wssUrl;
	}
	
	/**
	 * Only logs; a reference that is not numeric counts as 0 and so is reported as old whenever
	 * last is 0 or more. The message is still processed either way.
	 */
	private static void checkMsgRef(String newMsgRef)
	{
		int last = 0;
		int newRef = 0;
		try
		{
			newRef = Integer.valueOf(newMsgRef);
		}
		catch (NumberFormatException e)
		{
			Logger.error("TradeConnection", "newMsgRef [" + newMsgRef + "] is not parsable.");
		}
		last = lastMsgRef.get();
		if (last >= newRef)
        {
            Logger.error("TradeConnection", String.format(Locale.getDefault(),
                "Old message received! Last msgRef [%d], just received [%d]", last, newRef));
        }
	}
	
	/**
	 * Registration counts as present when the "reg_data" key exists in the private preferences
	 * file.
	 */
	private static boolean hasRegistration(Context context)
	{
        // Registration is checked by the existence of the stored registration data.
        final SharedPreferences prefs = context.getSharedPreferences("PrefsETradeEp", Context.MODE_PRIVATE);
        return prefs.contains("reg_data");
	}
	
	/**
	 * Does everything disconnect() does and also drops all listener registrations, cached trade
	 * data and any pending resume. Used on forced logout, so nothing from the old session carries
	 * over.
	 */
	public static void reset()
	{
		pendingMessages.clear();
		fragmentListeners.clear();
		callbackListeners.clear();
		closing.set(true);
		resumePending.set(false);
		initialDataPending.set(true);
		reconnecting.set(false);
		try
		{
			if (socket != null)
			{
				socket.close();
				socket = null;
			}
		}
		catch (Exception ex)
		{
			Logger.error("TradeConnection", "Websocket close exception:" + ex.getMessage());
		}
		
		TradeStorage.clear();
		clearPending();
		msgRefCounter.set(0);
	}
	
	
	private static void clearPending()
	{
		sendLock.lock();
		try
		{
			pendingMessages.clear();
		}
		finally
		{
			sendLock.unlock();
		}		
	}

	/**
	 * The getAndSet makes only one caller start an attempt. If already connected, the flag is
	 * still set to true and stays set until the close callback clears it.
	 */
	public static void connect()
	{
		// Only establish new connection when a previous one is not in progress and there's no existing connection.
		if (!connecting.getAndSet(true) && !connected.get())
		{
			String url = replaceHost(AppConfig.market);
			Logger.debug("TradeConnection", "Connecting to [" + url + "] ...");
			if (LoginView.getLoginCallback() != null) 
				LoginView.getLoginCallback().onStatus("wss connecting", url);
			AsyncHttpClient client = AsyncHttpClient.getDefaultInstance();
			// In debug mode createSslContext uses the platform's default trust managers. Otherwise
			// it uses the pinning trust manager below.
			client.getSSLSocketMiddleware().setSSLContext(createSslContext());
			if(AppConfig.debugMode) {
				client.getSSLSocketMiddleware().setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			}else {
				TrustManager[] trustManagers = new TrustManager[]{
						new X509TrustManager() {
							@Override
							public void checkClientTrusted(X509Certificate[] chain, String authType) {
							}

							@Override
							public void checkServerTrusted(X509Certificate[] chain, String authType)
									throws CertificateException {
								checkPinnedChain(chain);
								boolean isValid = false;
								for (X509Certificate cert : chain) {
									isValid = verifyCertificate(cert);
									if (isValid)
										break;
								}

								if (!isValid)
									throw new CertificateException("Invalid certificate");
							}

							@Override
							public X509Certificate[] getAcceptedIssuers() {
								return null;
							}
						}
				};
				client.getSSLSocketMiddleware().setTrustManagers(trustManagers);
				client.getSSLSocketMiddleware().setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			}
			// Runs on the client's callback thread; every status change reaches the UI by posting
			// to messageHandler, or by runOnUiThread for the dialog.
			client.websocket(url, (String) null, new AsyncHttpClient.WebSocketConnectCallback() {
				@Override
				public void onCompleted(Exception ex, WebSocket webSocket) {
					connecting.set(false);
					if (ex != null || webSocket == null)
					{
						// Reported as a connection failure, which makes a logged-in user retry
						// through handleConnectionUpdate.
						notifyConnectionStatus("-1");
						if (ex != null) Logger.debug("TradeConnection", "WebSocketConnectCallback: " + ex);
						else Logger.debug("TradeConnection", "WebSocketConnectCallback, socket is null.");
						Logger.debug("TradeConnection", "Connect failed.");
						if (LoginView.getLoginCallback() != null) LoginView.getLoginCallback().onStatus("wss connect failed", ex != null ? ex.getMessage() : "");

                        // A TLS failure, which includes a pin mismatch, also shows a dialog;
                        // confirming it sends login action 1.
                        if (ex instanceof SSLException)
                        {
                            ex.printStackTrace(System.out);
                            AppFacade.getCurrentActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                                    dialog.showMsg(AppFacade.getFormattedString(R.string.cert_pinning_failed));
                                    dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener()
                                    {
                                        @Override
                                        public void doConfirm()
                                        {
                                            if (LoginView.getLoginCallback() != null) LoginView.getLoginCallback().onAction(1);
                                        }
                                    });
                                }
                            });
                        }
					}
					else
					{
						Logger.debug("TradeConnection", "Connect successful.");
						if (LoginView.getLoginCallback() != null) LoginView.getLoginCallback().onStatus("wss connect successful", "");
						
						socket = webSocket;
						WebSocket.StringCallback socketStringCallback = new WebSocket.StringCallback() {
							@Override
							public void onStringAvailable(String response) {
								Logger.debug("TradeConnection", "webSocket message received");
								Message msg = messageHandler.obtainMessage();
							    msg.obj = response;
							    messageHandler.sendMessage(msg);
							}
						};
						socket.setStringCallback(socketStringCallback);
						// A close that was not requested reports "-2" (lost) if the connection had
						// been established, and queued requests are discarded. Otherwise it
						// reports "-1". Either way the flags are reset so connect() and
						// resumeSession() can run again.
						socket.setClosedCallback(new CompletedCallback() {
							@Override
							public void onCompleted(Exception ex) {
								Logger.debug("TradeConnection", "Socket closed");
								if (ex != null)
									Logger.debug("TradeConnection", "WebSocketConnectCallback: " + ex);

								if (!closing.getAndSet(false))
								{
									if (connected.getAndSet(false))
									{
										clearPending();
										notifyConnectionStatus("-2");
									}
									else
										notifyConnectionStatus("-1");
								}
								connecting.set(false);
								connected.set(false);
								resumeAllowed.set(true);
							}
						});
						// connected must be true before flushPending, which returns early
						// otherwise. Requests queued while offline go out first, ahead of the
						// resume request posted next.
						connected.set(true);
						closing.set(false);
						flushPending();
						triggerResume();
						Logger.debug("TradeConnection", "Opened");
					}
				}				
			});
		}
	}

	/**
	 * Builds a TLSv1.2 context. Passing null trust managers in debug mode uses the platform
	 * defaults. If creating or initialising the context fails, the error is printed and null is
	 * returned.
	 */
	private static SSLContext createSslContext() {
		TrustManager[] trustManager = new TrustManager[]{
				new X509TrustManager() {
					@Override
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					@Override
					public void checkServerTrusted(X509Certificate[] chain, String authType)
							throws CertificateException {
						checkPinnedChain(chain);
						boolean isValid = false;
						for (X509Certificate cert : chain) {
							isValid = verifyCertificate(cert);
							if (isValid)
								break;
						}

						if (!isValid)
							throw new CertificateException("Invalid certificate");
					}

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				}
		};
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLSv1.2");
			sslContext.init(null, AppConfig.debugMode ? null : trustManager, new SecureRandom());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sslContext;
	}

	/**
	 * Reads the JSON twice: first as MsgBase to get msgType, then again as the class that
	 * MessageTypeRegistry maps to that type. Returns null if either step finds nothing.
	 */
	public static MsgBase parseMessage(String json)
	{
		String msgType = gson.fromJson(json, MsgBase.class).getMsgType();
		
		if (msgType == null)
		{
			Logger.error("TradeConnection", "Response msg type is null.");
			return null;
		}
		Logger.debug("TradeConnection", String.format(Locale.getDefault(), "[%s] received", msgType));
		
		Class<?> msgClass = MessageTypeRegistry.getMessageClass(msgType);
		if (msgClass == null)
		{
			Logger.error("TradeConnection", "Unidentified message type [" + msgType + "]!");
			return null;
		}
		else
			return (MsgBase) gson.fromJson(json, msgClass);
	}
	
	/** Unregister a listener from a specified message type.
	 *  @param msgType - The message type that the listener is interested in.
	 *  @param listener - The identity of the listener.
	 */
	public static void deregisterListener(String msgType, MsgQueueActivity listener)
	{
		// Removes only the given msgType entry; the automatic tradeUpdate subscription from
		// registerListener stays.
		if (!MessageTypeRegistry.isKnownType(msgType))
		{
			Logger.error("TradeConnection", String.format(Locale.getDefault(),
					"deregister(): Undefined msgType [%s] received from [%s]", msgType, listener.toString()));
		}
		callbackLock.lock();
		try
		{
			if (callbackListeners.get(msgType) != null)
			{
				List<MsgQueueActivity> listeners = callbackListeners.get(msgType);
				listeners.remove(listener);
			}
		}
		finally
		{
			callbackLock.unlock();
		}
	}
	
	/**
	 * Sends queued JSON in FIFO order. If a send throws, the message that failed is already
	 * removed and is not resent, and the rest stay queued for the next flush.
	 */
	private static void flushPending()
	{
		if (!connected.get()) return;
		sendLock.lock();
		try
		{
			while (pendingMessages.size() > 0)
			{
				String json = pendingMessages.remove(0);
				socket.send(json);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			sendLock.unlock();
		}
	}
	
	private static void notifyListener(MsgQueueActivity listener, MsgBase msg)
	{
		listener.postMessage(msg);
	}
	
	/**
	 * Quote fragments receive the message serialised back to JSON; other RefreshContentFragment
	 * types and ChatRoomFragment receive the object. Any other fragment is skipped.
	 */
	private static void notifyFragment(Fragment fragment, MsgBase msg)
	{
		if (fragment instanceof RefreshContentFragment) {
			if((fragment instanceof StockQuoteFragment) ||(fragment instanceof QuoteDetailFragment5)){
				String response = gson.toJson(msg);
				((RefreshContentFragment) fragment).addMsg(response);
			}else {
				((RefreshContentFragment) fragment).addMsg(msg);
			}
		}
		if(fragment instanceof ChatRoomFragment){
			((ChatRoomFragment) fragment).addMsg(msg);
		}
	}
	
	/**
	 * Runs login setup only before MainHelper reports logged in, so later account updates just
	 * refresh caches and listeners. A rejected response aborts the login and sends login action 1.
	 */
	private static void handleAccountInfo(AccountResponse msgBase)
	{
		if(MainHelper.isLoggedIn()){
			return;
		}
		if (!MessageTypeRegistry.checkResponse(msgBase))
		{
			MainHelper.showMessageDialog("InitialData Error");
			if (isConnected()) disconnect();
			MainHelper.resetState();
			if(LoginView.getLoginCallback() != null)
				LoginView.getLoginCallback().onAction(1);
			return;
		}
		
		List<Account> accountList = msgBase.getAccounts();
		// Collects each distinct account id and builds that account's currency list. Example: rows
		// (A, HKD) then (A, ALL) give A -> [ALL, HKD], since "ALL" is always inserted first.
		for(int i=0;i<accountList.size();i++){
			Account account = accountList.get(i);
			if(!MainHelper.getAccountIds().contains(account.getAccId())){
				MainHelper.getAccountIds().add(account.getAccId());
			}
			if(AppConfig.symbolsByExchange.get(account.getAccId()) == null){
				AppConfig.symbolsByExchange.put(account.getAccId(), new ArrayList<String>());
			}
			ArrayList<String> list = AppConfig.symbolsByExchange.get(account.getAccId());
			if(list != null && !list.contains(account.getCcy())){
				if(account.getCcy().equals("ALL"))
					list.add(0, account.getCcy());
				else
					list.add(account.getCcy());
			}
		}
		Collections.sort(MainHelper.getAccountIds());
		
		// When flagH is set, each account id maps to its distinct, non-empty currencies whose
		// canSettle is "Y".
		if(app.trade2.AppConfig.flagH){
			for(int i=0;i<MainHelper.getAccountIds().size();i++){
				ArrayList<String> list = new ArrayList<String>();
				for(int n=0;n<accountList.size();n++){
					Account account = accountList.get(n);
					if(MainHelper.getAccountIds().get(i).equals(account.getAccId()) && account.getCanSettle() != null 
							&& account.getCanSettle().equals("Y") &&
							account.getCcy() != null && !account.getCcy().equals("") && !list.contains(account.getCcy()))
						list.add(account.getCcy());
				}
				AppConfig.symbolsByMarket.put(MainHelper.getAccountIds().get(i),list);
			}
		}
		startHeartbeat();
		TfaLoginHelper.sendCompanyToken();
	}
	
	/**
	 * Turns the synthetic "-1" or "-2" codes into a message. A logged-in user gets one automatic
	 * reconnect; while that is still in progress, later failures show the reconnect dialog. A user
	 * who is not logged in is sent to login only when registration data exists.
	 */
	private static void handleConnectionUpdate(ConnectionUpdate update)
	{
		String errMsg = "";
		if (update.getReturnCode().equals("-1"))
			errMsg = AppFacade.getFormattedString(R.string.connection_fail);
		else if (update.getReturnCode().equals("-2"))
		{
			errMsg = AppFacade.getFormattedString(R.string.connection_lost);
			// Set before the force-logout check, so it stays set even when this update is ignored.
			resumePending.set(true);
		}
		
		// If a logout event is received before a connection update, then this update will be ignored completely (logout flow will be continued).
		if (forceLogoutFlag.getAndSet(false))
			return;
		
		if(MainHelper.isLoggedIn()){
			if (!reconnecting.get()){
				reconnecting.set(true);
				TradeUtil.showLoadingDialog();
				connect();
			}
			else 
				LoginView.showReconnectDialog(errMsg);
		}else{
			// Without stored registration data, nothing happens.
			if (!hasRegistration(AppFacade.getAppContext())) return;
			if (LoginView.getLoginCallback() != null) LoginView.getLoginCallback().onAction(1);
		}
	}
	
	/**
	 * For each incoming rate, finds the cached entry with the same source currency and updates it;
	 * remove "Y" passes false for insertion. With remove "N", a currency not in the cache is
	 * appended after the scan. Appending happens only when the cache has at least one entry.
	 */
	private static void handleExRateUpdate(ExRateUpdateResponse msg)
	{
		List<ExRates> exRatesUpdate = msg.getExRates();
		Boolean insertExRate = false;
		List<ExRates> exRatesCache = TradeStorage.getExRates();
		
		if(msg.getRemove().equals("N"))
			insertExRate = true;
		else if(msg.getRemove().equals("Y"))
			insertExRate = false;
		for(int a=0;a<exRatesUpdate.size();a++){
			ExRates exRates = exRatesUpdate.get(a);
			for(int b=0;b<exRatesCache.size();b++){
				if(exRates.getFromCcy().equals(exRatesCache.get(b).getFromCcy())){
					TradeStorage.updateExRate(b, exRates, insertExRate);
					break;
				}
				if(b == exRatesCache.size()-1 && insertExRate) {
					TradeStorage.addExRate(exRates);
					break;
				}
			}
		}
	}
	
	/**
	 * Always resets the connection and logs out; a local login or session id that differs from the
	 * message's is only logged. The flag makes handleConnectionUpdate ignore the next connection
	 * update.
	 */
	private static void handleForceLogout(ForceUserLogout msg)
	{
		String loginId = "";
		String sessionId = "";
		try
		{
			loginId = LoginParams.valueMap.get("accountId");
			sessionId = LoginParams.valueMap.get("sessionId");
		}
		catch (NullPointerException e)
		{
            Logger.error("TradeConnection", "handleForceLogout, ConnectionTool.loginDataMap is null, " + e);
		}

        forceLogoutFlag.set(true);
		
		if (!msg.getLoginId().equals(loginId))
			Logger.debug("TradeConnection", String.format(Locale.getDefault(), "Force logout, local loginId[%s] not match with [%s]", loginId,  msg.getLoginId()));
		if (!msg.getSessionId().equals(sessionId))
            Logger.debug("TradeConnection", "Force logout, local sessionId not match with received sessionId");
		
		reset();
		TfaUtils.loginEnabled = true;
		// The text is resolved from "forcelogout_" plus the return code, with the server's
		// returnMsg passed as the fallback.
		LoginView.logoutWithMessage(ReturnCodeMessages.resolveMessage("forcelogout_" + msg.getReturnCode(), AppFacade.getAppResources(), msg.getReturnMsg()));
	}
}
