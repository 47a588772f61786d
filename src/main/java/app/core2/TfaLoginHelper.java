/*
 * Turns the login server's reply into app state and leads the user through the steps that follow
 * it: two-factor checks, first-login, expiry and reminder password prompts, and finally the
 * trading connection. requestTfaLogin and loginWithTotp send a login request, and both hand the
 * reply to handleLoginResponse. That method fills LoginParams.valueMap, the AppConfig lists and
 * flags and this class's static fields, then picks one next step. The dialogs it opens read those
 * static fields later, so they depend on handleLoginResponse having run first. Each password
 * prompt that lets the login go on ends in continueLogin, which picks registration, an
 * initial-data request or a new connection from TfaConstants. Outcomes go back through the
 * LoginView callback, when one is set, as onLoginResult codes 0, 1 or 2.
 */
package app.core2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import app.chatroom.ChatScripts;
import app.log.AppFacade;
import app.log.JsonMapParser;
import app.log.Logger;
import app.log.SessionManager;
import app.login.AppConfig;
import app.login.LoginView;
import app.msgtype.TradeConnection;
import app.otp.TotpGenerator;
import app.tfa.TfaAuthDialog;
import app.tfa.AesCipher;
import app.tfa.TfaConstants;
import app.tfa.TfaRequests;
import app.tfa.TfaUtils;
import app.trade2.ReturnCodeMessages;
import app.trade2.TradeApi;
import app.trade2.TradeUtil;
import com.android.volley.VolleyError;

import com.talrotia.android.iq.components.ChangePasswordDialog;
import com.talrotia.android.iq.tfa.TFARegistration;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.external.MultiMsgDialog;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TfaLoginHelper {
  /**
   * handleLoginResponse writes both fields on a successful reply and sendCompanyToken reads them,
   * so that method must run only after a successful login.
   */
  private static String quoteId, loginParams;
  /**
   * Each successful reply resets pwdExpDays to -1 and pwdRemindDays to 0; only values above zero
   * open the expiry or reminder prompts.
   */
  public static int pwdExpDays, pwdRemindDays;
  /**
   * Raw "firstLogin" value from the last successful reply: only "Y" counts, and it is null when
   * the key is absent.
   */
  public static String firstLogin;
  /**
   * Holds the dialog most recently built by showTfaAuthDialog or showTfaPendingDialog. Their
   * listeners dismiss it through this field, so building another dialog changes what they dismiss.
   */
  public static TfaAuthDialog tfaDialog;
  // whether the password extension dialog is offered instead of the plain expiry dialog
  public static boolean passwordExt;
  /**
   * True when the reply came through loginWithTotp; handleLoginResponse then skips its expiry and
   * reminder checks.
   */
  public static boolean totpLogin;

  /**
   * Clears the six market flags and sets them again from the exchange codes in exchList. The list
   * is copied first, so removing matched codes leaves the caller's list intact. ASHG sets A-share
   * support, US sets both global and US support, and HKG sets nothing. Any code left after those
   * three sets hasExtraExchanges and global support; otherwise noExtraExchanges is set. Example:
   * ["HKG","US","SGX"] gives US and global support and leaves SGX, so hasExtraExchanges is set;
   * ["HKG","ASHG"] leaves nothing, so noExtraExchanges is set.
   */
  private static void setExchangeFlags(ArrayList<String> exchList) {
    app.trade2.AppConfig.supportsAShares = false;
    app.trade2.AppConfig.supportsGlobalMarkets = false;
    app.trade2.AppConfig.otherMarketEnabled = false;
    app.trade2.AppConfig.supportsUsMarket = false;
    app.trade2.AppConfig.noExtraExchanges = false;
    app.trade2.AppConfig.hasExtraExchanges = false;
    ArrayList<String> supportedExchanges = new ArrayList<>(exchList);
    for (Iterator<String> iterator = supportedExchanges.iterator(); iterator.hasNext(); ) {
      // Codes are compared exactly, with no trimming or case change, so " US" would be counted as
      // an extra exchange.
      switch (iterator.next()) {
      case "ASHG":
        app.trade2.AppConfig.supportsAShares = true;
        iterator.remove();
        break;
      case "US":
        app.trade2.AppConfig.supportsGlobalMarkets = true;
        app.trade2.AppConfig.supportsUsMarket = true;
        iterator.remove();
        break;
      case "HKG":
        iterator.remove();
        break;
      }
    }
    // An empty list passed in also ends here, so a reply without exchanges gives noExtraExchanges
    // with every market flag false.
    if (supportedExchanges.size() == 0) {
      app.trade2.AppConfig.noExtraExchanges = true;
    } else {
      app.trade2.AppConfig.hasExtraExchanges = true;
      app.trade2.AppConfig.supportsGlobalMarkets = true;
    }
  }

  /**
   * Tells the login callback, when one is set, that registration begins, then opens
   * TFARegistration with the status code as the "tfaStatus" extra. The current activity receives
   * the outcome through startActivityForResult under request code 1234.
   */
  public static void startTfaRegistration(String tfaStatus) {
    if (LoginView.getLoginCallback() != null) {
      LoginView.getLoginCallback().onRegistrationStart(AppFacade.getAppContext());
    }
    Intent intent = new Intent(AppFacade.getCurrentActivity(), TFARegistration.class);
    intent.putExtra("tfaStatus", tfaStatus);
    AppFacade.getCurrentActivity().startActivityForResult(intent, 1234);
  }

  /**
   * Handles one login reply from either request path. "posterror" reports a network error with
   * result 0. Return codes "0" and "6" count as success and run the setup below; any other code
   * reports failure. On success the method fills shared state in a fixed order and only then picks
   * a single next step, because the dialogs and continueLogin read that state later.
   */
  private static void handleLoginResponse(SharedPreferences sp, String loginResponse, String userId, String loginType) {
    Logger.debug("TFA", "login response received");
    if (loginResponse.equals("posterror")) {
      MainHelper.dismissDialog();
      MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
      if (LoginView.getLoginCallback() != null) {
        LoginView.getLoginCallback().onLoginResult(0);
      }
    } else {
      // Set here so that the checks further down, and any later call, see which path produced this
      // reply; it is recomputed on every reply other than "posterror".
      totpLogin = loginType.equals("totpLogin");
      final HashMap<String, String> map = JsonMapParser.parseJsonObject(loginResponse);
      // Success needs a non-empty returnCode of exactly "0" or "6"; a missing key falls through to
      // the failure branch.
      if (map.containsKey("returnCode") && map.get("returnCode").length() != 0 && (map.get("returnCode").equals("0") || map.get("returnCode").equals("6"))) {
        MainHelper.dismissDialog();
        // The progress dialog is dismissed before any of the follow-up dialogs below can be shown.
        TradeUtil.requestExchangeSetting();
        // translating from response to valueMap
        if (LoginParams.valueMap == null) {
          LoginParams.valueMap = new HashMap<>();
        }
        // These defaults keep clientId and userId from being null below: clientId becomes "" and
        // userId falls back to the id the caller logged in with.
        if (!map.containsKey("clientId")) {
          map.put("clientId", "");
        }
        if (!map.containsKey("userId")) {
          map.put("userId", userId);
        }
        LoginParams.valueMap.put("language","B");
        LoginParams.valueMap.put("sessionId", map.get("sessionId"));
        LoginParams.valueMap.put("clientName", map.get("clientId"));
        LoginParams.valueMap.put("accountId", map.get("clientId"));
        LoginParams.valueMap.put("iqLogin", map.get("quoteId"));
        LoginParams.valueMap.put("iqPwd", map.get("quotePwd"));
        LoginParams.valueMap.put("tradeDate", map.get("tradeDate"));
        // Today's date in yyyyMMdd form, using the device's default locale.
        String goodTillDates = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        LoginParams.valueMap.put("goodTillDates", goodTillDates);
        // The client id is also kept in the "PrefsETrade" preferences that the caller passed in.
        sp.edit().putString("accountId", map.get("clientId")).apply();
        LoginParams.valueMap.put("PUSH_ENABLE_Q", "Y");
        LoginParams.valueMap.put("PUSH_ENABLE_PF", "Y");
        LoginParams.valueMap.put("PUSH_ENABLE_FF", "Y");
        LoginParams.valueMap.put("PUSH_ENABLE_X", "Y");
        LoginParams.valueMap.put("loginId", map.get("userId"));
        MainHelper.setQuoteCode(map.get("clientId"));

        if (map.containsKey("userPackage")) {
          AppConfig.exchangeCode = map.get("userPackage");
          ChatScripts.updateChatMode();
        }

        // quoteId falls back to userId when the reply has no quoteId or an empty one, and that
        // userId may itself be the caller's id set above.
        quoteId = map.get("quoteId");
        if (quoteId == null || "".equals(quoteId))
          quoteId = map.get("userId");
        String quotePwd = map.get("quotePwd");
        // The session user key is quoteId followed by the formatted company string.
        String msgs = quoteId + AppFacade.getFormattedString(R.string.com_talrotia_company_trade, AppHelper.navigationParam);
        SessionManager.setUserKey(msgs);

        // Builds the plain token text
        // "userId=<quoteId>&channel=WEB&services=MOBILE&timestamp=<yyyyMMddHHmmss>", which stays
        // in loginParams until sendCompanyToken processes it.
        msgs = "userId=" + quoteId;
        msgs += "&channel=WEB&services=MOBILE&timestamp=" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(System.currentTimeMillis());
        loginParams = msgs;

        // Each list is cleared before it is refilled, so it reflects only this reply; when the key
        // is missing, the list stays empty.
        if (AppConfig.recentSymbols.size() > 0) {
          AppConfig.recentSymbols.clear();
        }
        if (map.get("supportedExch") != null) {
          String exchange = map.get("supportedExch");
          // Strips brackets and double quotes from the array text and splits on commas, so
          // ["HKG","US"] becomes HKG and US. The text [] leaves a single empty entry, which
          // setExchangeFlags then counts as an extra exchange.
          exchange = exchange.replace("[", "").replace("]", "").replace("\"", "");
          String[] exchangeParts = exchange.split(",");
          List<String> exchList = Arrays.asList(exchangeParts);
          AppConfig.recentSymbols.addAll(exchList);
        }
        // Runs even when supportedExch is absent, so flags from a previous login never carry over.
        setExchangeFlags(AppConfig.recentSymbols);
        if (AppConfig.favoriteSymbols.size() > 0) {
          AppConfig.favoriteSymbols.clear();
        }
        if (map.get("modules") != null) {
          String exchange = map.get("modules");
          // Only brackets are removed here; double quotes around module names are kept, unlike in
          // the exchange and order type lists.
          exchange = exchange.replace("[", "").replace("]", "");
          String[] exchangeParts = exchange.split(",");
          List<String> exchList = Arrays.asList(exchangeParts);
          AppConfig.favoriteSymbols.addAll(exchList);
        }
        if (map.containsKey("settleCcyMode")) {
          AppConfig.sessionKey = map.get("settleCcyMode");
        }
        if (AppConfig.watchlist.size() > 0) {
          AppConfig.watchlist.clear();
        }
        // Order types come from the reply when that value is present and non-empty, and otherwise
        // from the OrdTypeArraySuffix resource array.
        if (map.containsKey("supportedOrderType") && map.get("supportedOrderType") != null && map.get("supportedOrderType").length() > 0) {
          // if "supportedOrderType" exists, then support the following
          String orders = map.get("supportedOrderType");
          orders = orders.replace("[", "").replace("]", "").replace("\"", "");
          String[] orderParts = orders.split(",");
          List<String> orderList = Arrays.asList(orderParts);
          AppConfig.watchlist.addAll(orderList);
        } else {
          String[] orderParts = AppFacade.getAppResources().getStringArray(R.array.OrdTypeArraySuffix);
          List<String> orderList = Arrays.asList(orderParts);
          AppConfig.watchlist.addAll(orderList);
        }
        // retryCount receives the position of "E" in the order type list, or 0 when it is absent;
        // for ["L","E","M"] it is 1.
        if (AppConfig.watchlist.contains("E")) {
          app.trade2.AppConfig.retryCount = AppConfig.watchlist.indexOf("E");
        } else {
          app.trade2.AppConfig.retryCount = 0;
        }
        // add ccds & authToken
        MainHelper.putCache("ccds", map.get("ccds"));
        MainHelper.putCache("authToken", map.get("authToken"));

        //<For Password Expiry>
        pwdExpDays = -1;
        // -1 marks an unknown expiry. A missing or non-numeric pwdExpDays throws inside the try,
        // so it stays -1, pwdRemindDays is never read, and it stays 0.
        pwdRemindDays = 0;
        try {
          pwdExpDays = Integer.valueOf(map.get("pwdExpDays"));
          if (map.containsKey("pwdRemindDays"))
            pwdRemindDays = Integer.parseInt(map.get("pwdRemindDays"));
        } catch (Exception e) {
        }
        // passwordExt changes only when the reply carries this key with a non-null value;
        // otherwise it keeps the value from an earlier reply in this process.
        if (map.containsKey("passwordExt")) {
          String value = map.get("passwordExt");
          if (value != null) {
            passwordExt = value.equals("Y");
          }
        }
        firstLogin = map.get("firstLogin");
        // The listener is registered on every successful reply. ChangePasswordDialog results from
        // any prompt below come back to onPasswordChangeResult.
        ChangePasswordDialog.setOnPasswordChangeListener(TfaLoginHelper::onPasswordChangeResult);
        //</For Password Expiry>
        TradeConnection.resumeAllowed.set(true);

        // Every success clears authFlag and defaults authValue to "R"; only showTfaPendingDialog
        // sets authFlag again. When tfAuthStatus is absent, authValue stays "R", so continueLogin
        // later takes its plain connect path.
        TfaConstants.authFlag = false;
        TfaConstants.authValue = "R";
        if (map.containsKey("tfAuthStatus")) {
          TfaConstants.authValue = map.get("tfAuthStatus");
        }
        // authLabel copies isRegDevice, or is "N" when the reply lacks that key.
        if (map.containsKey("isRegDevice")) {
          TfaConstants.authLabel = map.get("isRegDevice");
        } else {
          TfaConstants.authLabel = "N";
        }
        // A reply marking the device as not registered wipes any TFA credentials stored on the
        // device and refreshes the login screen's mode; this happens before the next step is
        // chosen below.
        if (map.containsKey("isRegDevice") && map.get("isRegDevice").equals("N") && TfaUtils.hasStoredCredentials(AppFacade.getAppContext())) {
          TfaUtils.clearTfaData(AppFacade.getAppContext());
          LoginView.updateLoginMode(AppFacade.getCurrentActivity());
        }
        // Picks exactly one next step, in priority order: a pending "R" TFA check, then first
        // login, then expiry, then reminder, then registration or connection. For "R", a non-empty
        // totpPrefix opens the code dialog after clearing stored credentials. An empty prefix runs
        // performTotpAuth when credentials are stored; otherwise it connects and shows the pending
        // dialog.
        if (map.containsKey("tfAuthStatus") && TfaConstants.authValue.equals("R")) {
          if (!map.get("totpPrefix").equals("")) {
            if (TfaUtils.hasStoredCredentials(AppFacade.getAppContext())) {
              TfaUtils.clearTfaData(AppFacade.getAppContext());
            }
            showTfaAuthDialog(map.get("authTimeoutDuration"), map.get("totpPrefix"), map.get("authType"));
          } else {
            if (TfaUtils.hasStoredCredentials(AppFacade.getAppContext())) {
              performTotpAuth();
            } else {
              // initialDataPending is cleared before connecting. The initial data is requested
              // later, either by the pending dialog's continue path or by continueLogin through
              // authFlag.
              TradeConnection.initialDataPending.set(false);
              TradeConnection.connect();
              showTfaPendingDialog(TfaConstants.authValue, map.get("authTimeoutDuration"));
            }
          }
        } else if (firstLogin != null && firstLogin.equals("Y")) {
          // Type 0 asks showPasswordExtensionDialog for its first-login wording with no day count;
          // type 1 below shows the days left.
          if (passwordExt) {
            showPasswordExtensionDialog(pwdExpDays, 0);
          } else {
            ChangePasswordDialog.show(AppFacade.getCurrentActivity(), true);
          }
        } else if (!totpLogin && pwdExpDays > 0) {
          if (passwordExt) {
            showPasswordExtensionDialog(pwdExpDays, 1);
          } else {
            showPasswordExpiryDialog(pwdExpDays);
          }
        } else if (!totpLogin && pwdRemindDays > 0) {
          showPasswordRemindDialog();
        } else {
          // Final step: any stored TFA credentials are cleared, then "NR" and "M" open
          // registration and "ND" connects. With no tfAuthStatus at all, the app connects right
          // away.
          if (map.containsKey("tfAuthStatus")) {
            if (TfaUtils.hasStoredCredentials(AppFacade.getAppContext())) {
              TfaUtils.clearTfaData(AppFacade.getAppContext());
            }
            if (TfaConstants.authValue.equals("NR") || TfaConstants.authValue.equals("M")) {
              startTfaRegistration(TfaConstants.authValue);
            } else if (TfaConstants.authValue.equals("ND")) {
              MainHelper.showSimpleDialog();
              TradeConnection.connect();
            }
          } else {
            MainHelper.showSimpleDialog();
            TradeConnection.connect();
          }
        }

      } else {
        // Failure path: resolveMessage builds the shown text from the code, the resources and the
        // server message. ATH codes show the TFA error alert. ATH00032 clears the stored TFA data
        // and reports result 2 only when the alert is acknowledged, while other ATH codes report 1
        // at once. Any other code shows a plain message and reports 1.
        String returnCode = map.get("returnCode");
        String msg = map.get("returnMsg");
        msg = ReturnCodeMessages.resolveMessage(returnCode, AppFacade.getAppResources(), msg);
        if (returnCode.contains("ATH")) {
          MainHelper.dismissDialog();
          if (returnCode.equals("ATH00032")) {
            TfaUtils.showAlert(AppFacade.getCurrentActivity(), AppFacade.getAppResources().getString(R.string.tfa_common_error_title), msg, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                TfaUtils.clearTfaData(AppFacade.getAppContext());
                if (LoginView.getLoginCallback() != null) {
                  LoginView.getLoginCallback().onLoginResult(2);
                }
              }
            });
          } else {
            TfaUtils.showAlert(AppFacade.getCurrentActivity(), AppFacade.getAppResources().getString(R.string.tfa_common_error_title), msg, null);
            if (LoginView.getLoginCallback() != null) {
              LoginView.getLoginCallback().onLoginResult(1);
            }
          }
        } else {
          MainHelper.dismissDialog();
          MainHelper.showMessageDialog(msg);
          if (LoginView.getLoginCallback() != null) {
            LoginView.getLoginCallback().onLoginResult(1);
          }
        }
      }
    }
  }

  /**
   * Sends the TFA login with the caller's ready-made parameters. A reply goes to
   * handleLoginResponse as "tfaLogin", so totpLogin becomes false and the expiry and reminder
   * prompts stay active. The preferences are fetched before the request so that the listener can
   * store the client id on success.
   */
  public static void requestTfaLogin(final String userId, String tfaLoginParams) {
    final SharedPreferences sp = AppFacade.getAppContext().getSharedPreferences("PrefsETrade", Context.MODE_PRIVATE);
    TfaRequests.tfaLogin(new Response.Listener<String>() {
      @Override
      public void onResponse(String tfaLogin) {
        handleLoginResponse(sp, tfaLogin, userId, "tfaLogin");
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // A request failure is reported twice: first to onRequestError with the "receiveTFALogin"
        // tag and the error text, then as result 1 after the error dialog.
        if (LoginView.getLoginCallback() != null) {
          LoginView.getLoginCallback().onRequestError("receiveTFALogin", error.getMessage());
        }
        MainHelper.dismissDialog();
        MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
        if (LoginView.getLoginCallback() != null) {
          LoginView.getLoginCallback().onLoginResult(1);
        }
      }
    }, tfaLoginParams);
  }

  /**
   * Needs a prior successful handleLoginResponse, which sets loginParams, quoteId and the
   * sessionId in LoginParams.valueMap. The token is loginParams after MainHelper.processString.
   * The result replaces loginParams, so a second call processes text that was already processed.
   */
  public static void sendCompanyToken() {
    try {
      loginParams = MainHelper.processString(loginParams);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    // The body is "company=<formatted company string>&token=<token>", sent to the quote server
    // together with quoteId and the session id.
    String msg = "company=" + AppFacade.getFormattedString(R.string.com_talrotia_company_trade, AppHelper.navigationParam);
    msg += "&token=" + loginParams;
    String sessionId = LoginParams.valueMap.get("sessionId");
    LoginManager.loginQuoteServer(msg, quoteId, sessionId);
  }

  /**
   * Confirms a pending "R" TFA check, without asking the user, on a device that holds credentials.
   * It decrypts the stored user id with a key made of the device id, "|" and the locale name. From
   * that user id it builds the input used to decrypt the stored "AfterEncryptMobileSecurityKey"
   * preference into the TOTP secret. The current code and the device token go to the
   * totpAuthAfterLogin command. A GeneralSecurityException raised before sending shows the
   * decrypt-failed dialog instead.
   */
  private static void performTotpAuth() {
    MainHelper.showSimpleDialog();
    try {
      String encryptedUserId = TfaUtils.getPref(AppFacade.getAppContext(), "userID");
      String decryptKey = UpdateChecker.getDeviceId() + "|" + AppConfig.localeName;
      String userId = AesCipher.decrypt(decryptKey, encryptedUserId);
      String encryptedTotpSecret = TfaUtils.buildStoredKeyInput(AppFacade.getAppContext(), userId);
      String totpSecret = AesCipher.decrypt(encryptedTotpSecret, TfaUtils.getPref(AppFacade.getAppContext(), "AfterEncryptMobileSecurityKey"));
      String totpCode = TotpGenerator.generateTotp(totpSecret);
      String deviceToken = TfaUtils.getDeviceId();
      // The command URL is AppConfig.currency with "totpAuthAfterLogin" appended.
      String url = AppConfig.currency + "totpAuthAfterLogin";
      String msg = "totp=" + totpCode + "&deviceToken=" + deviceToken;
      TfaRequests.sendCommand(new Response.Listener<String>() {
        @Override
        public void onResponse(String totpAuthResponse) {
          Logger.debug("TFA", "totpAuth = " + totpAuthResponse);
          MainHelper.dismissDialog();
          try {
            JSONObject json = new JSONObject(totpAuthResponse);
            String returnCode = json.getString("returnCode");
            // Any return code other than "0" shows the resolved message and reports result 1 only
            // after the alert is dismissed.
            if (!returnCode.equals("0")) {
              String returnMsg = ReturnCodeMessages.resolveMessage(returnCode, AppFacade.getAppResources(), json.getString("returnMsg"));
              TfaUtils.showAlert(AppFacade.getCurrentActivity(), AppFacade.getFormattedString(R.string.tfa_common_error_title), returnMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  if (LoginView.getLoginCallback() != null) {
                    LoginView.getLoginCallback().onLoginResult(1);
                  }
                }
              });
            } else {
              // On success the login data is stored and the same password chain as after login
              // runs. Unlike handleLoginResponse, it doesn't check totpLogin, and when nothing
              // needs a prompt it shows progress and connects.
              TfaUtils.storeLoginData(AppFacade.getAppContext());
              if ("Y".equals(firstLogin)) {
                if (passwordExt) {
                  showPasswordExtensionDialog(pwdExpDays, 0);
                } else {
                  ChangePasswordDialog.show(AppFacade.getCurrentActivity(), true);
                }
              } else if (pwdExpDays > 0) {
                if (passwordExt) {
                  showPasswordExtensionDialog(pwdExpDays, 1);
                } else {
                  showPasswordExpiryDialog(pwdExpDays);
                }
              } else if (pwdRemindDays > 0) {
                showPasswordRemindDialog();
              } else {
                MainHelper.showSimpleDialog();
                TradeConnection.connect();
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // A network failure shows the error dialog and reports result 1.
          MainHelper.dismissDialog();
          MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
          if (LoginView.getLoginCallback() != null) {
            LoginView.getLoginCallback().onLoginResult(1);
          }
        }
      }, url, msg);
    } catch (GeneralSecurityException e) {
      MainHelper.dismissDialog();
      // Once the decrypt-failed dialog is confirmed, the stored TFA data is cleared and result 2
      // is reported. When the menu login setting is on, any open login views are closed and
      // ModuleManager.changeMainMenu is called with 10.
      TfaUtils.showDecryptFailedDialog(new TradeMsgDialog.ConfirmListener() {
        @Override
        public void doConfirm() {
          TfaUtils.clearTfaData(AppFacade.getAppContext());
          if (LoginView.getLoginCallback() != null) {
            LoginView.getLoginCallback().onLoginResult(2);
          }
          if (SettingHelper.isShowMenuLogin()) {
            if (LoginView.isShowing())
              LoginView.dismissAll();
            ModuleManager.changeMainMenu(10);
          }
        }
      });
    }
  }

  /**
   * Logs in with the device's stored TFA credentials instead of a password. The user id and the
   * TOTP secret are decrypted the same way as in performTotpAuth. The code is sent with the device
   * id passed through TfaUtils.encodeUrlHash, the language, the device token, the app version and
   * channel, and consolidateCcy=ALL. The reply goes to handleLoginResponse as "totpLogin".
   */
  public static void loginWithTotp() {
    MainHelper.hideKeyboard();
    MainHelper.showSimpleDialog();
    final SharedPreferences sp = AppFacade.getAppContext().getSharedPreferences("PrefsETrade", Context.MODE_PRIVATE);
    try {
      String encryptedUserId = TfaUtils.getPref(AppFacade.getAppContext(), "userID");
      String decryptKey = UpdateChecker.getDeviceId() + "|" + AppConfig.localeName;
      // userId is final because the response listener passes it to handleLoginResponse, which uses
      // it when the reply has no userId.
      final String userId = AesCipher.decrypt(decryptKey, encryptedUserId);
      String encryptedTotpSecret = TfaUtils.buildStoredKeyInput(AppFacade.getAppContext(), userId);
      String totpSecret = AesCipher.decrypt(encryptedTotpSecret, TfaUtils.getPref(AppFacade.getAppContext(), "AfterEncryptMobileSecurityKey"));
      String totpCode = TotpGenerator.generateTotp(totpSecret);
      String deviceId = TfaUtils.encodeUrlHash(UpdateChecker.getDeviceId());
      String version = UpdateChecker.getVersionName();
      String channel = UpdateChecker.getChannel();
      String deviceToken = TfaUtils.getDeviceId();
      String lang = SettingHelper.getLanCode();
      String latitude = "";
      String longitude = "";
      // Latitude and longitude are always sent empty.
      String msg = "totp=" + totpCode + "&deviceId=" + deviceId + "&lang=" + lang + "&token=" + deviceToken + "&ver=" + version + "&channel=" + channel + "&consolidateCcy=ALL&latitude=" + latitude + "&longitude=" + longitude;
      TfaRequests.totpLogin(new Response.Listener<String>() {
        @Override
        public void onResponse(String tfaLogin) {
          handleLoginResponse(sp, tfaLogin, userId, "totpLogin");
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          MainHelper.dismissDialog();
          MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
          if (LoginView.getLoginCallback() != null) {
            LoginView.getLoginCallback().onLoginResult(1);
          }
        }
      }, msg);
    } catch (GeneralSecurityException exc) {
      MainHelper.dismissDialog();
      TfaUtils.showDecryptFailedDialog(new TradeMsgDialog.ConfirmListener() {
        @Override
        public void doConfirm() {
          TfaUtils.clearTfaData(AppFacade.getAppContext());
          if (LoginView.getLoginCallback() != null) {
            LoginView.getLoginCallback().onLoginResult(2);
          }
          if (SettingHelper.isShowMenuLogin()) {
            if (LoginView.isShowing())
              LoginView.dismissAll();
            ModuleManager.changeMainMenu(10);
          }
        }
      });
    }
  }

  /**
   * Shows the code dialog for a pending "R" check that has a totpPrefix, built with that prefix
   * and the auth type. The countdown length comes from TfaRequests.tfaLoginTime and
   * authTimeoutDuration through TfaUtils.getTimeDifference.
   */
  private static void showTfaAuthDialog(String duration, String totp, String authType) {
    tfaDialog = new TfaAuthDialog.AuthDialogBuilder(AppFacade.getCurrentActivity()).buildAuthDialog(totp, authType);
    long timeout = TfaUtils.getTimeDifference(TfaRequests.tfaLoginTime, duration);
    tfaDialog.setTimeout(timeout);
    tfaDialog.setListener(new TfaAuthDialog.AuthDialogListener() {
      @Override
      public void onContinue() {
        // Continue runs the password chain (first login, expiry, reminder) and otherwise connects;
        // it doesn't look at totpLogin.
        tfaDialog.dismiss();
        if ("Y".equals(firstLogin)) {
          if (passwordExt) {
            showPasswordExtensionDialog(pwdExpDays, 0);
          } else {
            ChangePasswordDialog.show(AppFacade.getCurrentActivity(), true);
          }
        } else if (pwdExpDays > 0) {
          if (passwordExt) {
            showPasswordExtensionDialog(pwdExpDays, 1);
          } else {
            showPasswordExpiryDialog(pwdExpDays);
          }
        } else if (pwdRemindDays > 0) {
          showPasswordRemindDialog();
        } else {
          MainHelper.showSimpleDialog();
          TradeConnection.connect();
        }
      }

      @Override
      public void onRegister() {
      }

      @Override
      public void onLogout(boolean autoLogout) {
        // With autoLogout set, a timeout alert is shown first; in either case the dialog closes
        // and result 1 is reported.
        if (autoLogout) {
          TfaUtils.showAlert(AppFacade.getCurrentActivity(), AppFacade.getFormattedString(R.string.tfa_auth_wait_timeout), AppFacade.getFormattedString(R.string.tfa_auth_wait_timeout_content), null);
        }
        tfaDialog.dismiss();
        if (LoginView.getLoginCallback() != null) {
          LoginView.getLoginCallback().onLoginResult(1);
        }
      }
    });
    // The countdown starts after the dialog is shown, using the timeout set above.
    tfaDialog.show();
    tfaDialog.startCountdown();
  }

  /**
   * The login's password change (ChangePasswordDialog, shown by the first-login, expiry, extension and reminder paths):
   * 0 changed closes the dialog, shows the settings page's message and goes on as the dialogs' skip; 1 cancelled ends a
   * first login (as the pending dialog's logout) and lets an expiring password's login go on as skip.
   */
  private static void onPasswordChangeResult(int result) {
    if (result == 0) {
      ChangePasswordDialog.dismiss();
      new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN).showMsg(AppFacade.getFormattedString(R.string.change_success));
    } else if ("Y".equals(firstLogin)) {
      // The session id comes from the reply that handleLoginResponse stored.
      TradeApi.logout(LoginParams.valueMap.get("sessionId"));
      TradeConnection.disconnect();
      if (LoginView.getLoginCallback() != null) {
        LoginView.getLoginCallback().onLoginResult(1);
      }
      return;
    }
    continueLogin();
  }

  /**
   * Moves the login past a password prompt. An authValue other than "ND" or "R", such as "NR" or
   * "M", opens registration. Otherwise, if authFlag is set (only the pending dialog sets it, after
   * its connection was opened), the initial data is requested and the flag cleared; else progress
   * is shown and a new connection starts. Example: a first login with no tfAuthStatus leaves
   * authValue "R" and authFlag false, so it connects.
   */
  private static void continueLogin() {
    if (!TfaConstants.authValue.equals("ND") && !TfaConstants.authValue.equals("R")) {
      startTfaRegistration(TfaConstants.authValue);
    } else if (TfaConstants.authFlag) {
      TradeConnection.requestInitialData();
      TfaConstants.authFlag = false;
    } else {
      MainHelper.showSimpleDialog();
      TradeConnection.connect();
    }
  }

  /**
   * Two-button prompt for a password expiring in expDays days. Change now opens a
   * ChangePasswordDialog that isn't forced, whose result returns through onPasswordChangeResult;
   * skip continues the login.
   */
  public static void showPasswordExpiryDialog(int expDays) {
    TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
    msgDialog.setTitle(AppFacade.getFormattedString(R.string.firstlogin_message_title));
    msgDialog.setBothBtnText(AppFacade.getFormattedString(R.string.login_pwdexpiry_changenow), AppFacade.getFormattedString(R.string.login_pwdexpiry_skip));
    msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
      @Override
      public void doConfirm() {
        ChangePasswordDialog.show(AppFacade.getCurrentActivity(), false);
      }
    });
    //after click button:"skip"
    msgDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
      @Override
      public void doCancle() {
        continueLogin();
      }
    });
    String messege = AppFacade.getFormattedString(R.string.login_pwdexpiry_message);
    // Every "%@" in the resource text becomes the day count, so 7 days shows "7" there.
    messege = messege.replace("%@", "" + expDays);
    msgDialog.showMsg(messege);
  }

  /**
   * Three-button prompt: change now, skip and continue. Skip asks the server to extend the
   * password for the loginId stored at login and continues only on return code "0". A failing
   * code, an unparsable reply or a network error shows a message and reports result 1. Continue
   * goes straight to continueLogin. type also goes to MultiMsgDialog and picks the message: 0 for
   * first login, 1 for an expiring password.
   */
  public static void showPasswordExtensionDialog(int pwdExpDays, int type) {
    MultiMsgDialog msgDialog = new MultiMsgDialog(type);
    msgDialog.setTitle(AppFacade.getFormattedString(R.string.login_pwd_extension_title));
    msgDialog.setLeftButtonText(AppFacade.getFormattedString(R.string.login_pwd_extension_changeNow));
    msgDialog.setMiddleButtonText(AppFacade.getFormattedString(R.string.login_pwd_extension_skip));
    msgDialog.setRightButtonText(AppFacade.getFormattedString(R.string.login_pwd_extension_continue));
    msgDialog.setCallback(new MultiMsgDialog.DialogCallback() {
      @Override
      public void onLeftClick() {
        //after click button:"change now"
        ChangePasswordDialog.show(AppFacade.getCurrentActivity(), false);
      }

      @Override
      public void onMiddleClick() {
        //after click button:"skip"
        String loginId = LoginParams.valueMap.get("loginId");
        MainHelper.hideKeyboard();
        MainHelper.showSimpleDialog();
        TradeApi.passwordExpiryExtension(new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            MainHelper.dismissDialog();
            try {
              JSONObject json = new JSONObject(response);
              String returnCode = json.getString("returnCode");
              String returnMsg = json.getString("returnMsg");
              if (returnCode.equals("0")) {
                continueLogin();
              } else {
                String msg = ReturnCodeMessages.resolveMessage(returnCode, AppFacade.getAppResources(), returnMsg);
                MainHelper.showMessageDialog(msg);
                if (LoginView.getLoginCallback() != null) {
                  LoginView.getLoginCallback().onLoginResult(1);
                }
              }
            } catch (Exception exc) {
              exc.printStackTrace();
              MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
              if (LoginView.getLoginCallback() != null) {
                LoginView.getLoginCallback().onLoginResult(1);
              }
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            MainHelper.dismissDialog();
            MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
            if (LoginView.getLoginCallback() != null) {
              LoginView.getLoginCallback().onLoginResult(1);
            }
          }
        }, loginId);
      }

      @Override
      public void onRightClick() {
        //after click button:"continue"
        continueLogin();
      }
    });

    // These defaults serve type 1, with the day count formatted into the title; type 0 replaces
    // both with its own texts.
    String title = AppFacade.getFormattedString(R.string.login_pwd_extension_msg_title, pwdExpDays);
    String msg = AppFacade.getFormattedString(R.string.login_pwd_extension_msg_msg);
    SpannableStringBuilder message = new SpannableStringBuilder();
    if (type == 0) {
      title = AppFacade.getFormattedString(R.string.login_pwd_extension_msg_without_login_title);
      msg = AppFacade.getFormattedString(R.string.login_pwd_extension_msg_without_login_msg);
      message.append(title);
      // length is taken before the blank line and the body are appended, so the red bold style
      // covers only the title.
      int length = message.length();
      message.setSpan(new ForegroundColorSpan(Color.RED), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      message.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      message.append("\n\n");
      message.append(msg);
      msgDialog.showMessage(message);
    } else {
      message.append(title);
      int length = message.length();
      message.setSpan(new ForegroundColorSpan(Color.BLUE), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      message.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      message.append("\n\n");
      message.append(msg);
      msgDialog.showMessage(message);
    }
  }

  /**
   * Shown when pwdExpDays isn't positive but pwdRemindDays is. Change now opens a
   * ChangePasswordDialog that isn't forced, and skip continues the login.
   */
  public static void showPasswordRemindDialog() {
    TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
    msgDialog.setTitle(AppFacade.getFormattedString(R.string.firstlogin_message_title));
    msgDialog.setBothBtnText(AppFacade.getFormattedString(R.string.login_pwdexpiry_changenow), AppFacade.getFormattedString(R.string.login_pwdexpiry_skip));
    msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
      @Override
      public void doConfirm() {
        //after click button:"change now"
        ChangePasswordDialog.show(AppFacade.getCurrentActivity(), false);
      }
    });
    msgDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
      @Override
      public void doCancle() {
        //after click button:"skip"
        continueLogin();
      }
    });
    msgDialog.showMsg(AppFacade.getFormattedString(R.string.login_pwdremind_message));
  }

  //<tfa pending dialog>
  private static void showTfaPendingDialog(final String authType, String duration) {
    // Shown when the check is "R" with no totpPrefix and no stored credentials; the connection was
    // opened before this dialog, with initialDataPending cleared. Continue stores the login data,
    // then runs the password chain, and otherwise requests the initial data instead of connecting
    // again. Register opens registration with authType.
    tfaDialog = new TfaAuthDialog.AuthDialogBuilder(AppFacade.getCurrentActivity()).buildPendingDialog();
    long timeout = TfaUtils.getTimeDifference(TfaRequests.tfaLoginTime, duration);
    tfaDialog.setTimeout(timeout);
    tfaDialog.setListener(new TfaAuthDialog.AuthDialogListener() {
      @Override
      public void onContinue() {
        tfaDialog.dismiss();
        TfaUtils.storeLoginData(AppFacade.getAppContext());
        if ("Y".equals(firstLogin)) {
          if (passwordExt) {
            showPasswordExtensionDialog(pwdExpDays, 0);
          } else {
            ChangePasswordDialog.show(AppFacade.getCurrentActivity(), true);
          }
        } else if (pwdExpDays > 0) {
          if (passwordExt) {
            showPasswordExtensionDialog(pwdExpDays, 1);
          } else {
            showPasswordExpiryDialog(pwdExpDays);
          }
        } else if (pwdRemindDays > 0) {
          showPasswordRemindDialog();
        } else {
          TradeConnection.requestInitialData();
        }
      }

      @Override
      public void onRegister() {
        tfaDialog.dismiss();
        startTfaRegistration(authType);
      }

      @Override
      public void onLogout(boolean autoLogout) {
        if (autoLogout) {
          TfaUtils.showAlert(AppFacade.getCurrentActivity(), AppFacade.getFormattedString(R.string.tfa_auth_wait_timeout), AppFacade.getFormattedString(R.string.tfa_auth_wait_timeout_content), null);
        }
        tfaDialog.dismiss();
        // Logout here also ends the server session and closes the connection opened before the
        // dialog, then reports result 1.
        TradeApi.logout(LoginParams.valueMap.get("sessionId"));
        TradeConnection.disconnect();
        if (LoginView.getLoginCallback() != null) {
          LoginView.getLoginCallback().onLoginResult(1);
        }
      }
    });
    tfaDialog.show();
    // authFlag is set once the dialog is shown, so a password prompt reached from continue ends in
    // continueLogin requesting the initial data. handleLoginResponse clears the flag again on the
    // next successful reply.
    TfaConstants.authFlag = true;
    tfaDialog.startCountdown();
  }
  //</tfa pending dialog>
}
