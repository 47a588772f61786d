/*
 * Runs the notification settings page. Each row toggles one alert through applyNoticeSetting.
 * Market, IPO, news and dividend flags are stored locally through SettingHelper. Ex-date and
 * pay-date alerts are registered or unregistered via MainHelper requests and are stored only when
 * the request succeeds. The trade alert is read and written on the trade server, and turning it
 * off goes through a disclaimer dialog. Sub pages replace the main scroll view inside subContent;
 * the back key returns from them first.
 */
package com.talrotia.mq.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.components.JustifiedTextView;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.RequestListener;
import app.log.AppFacade;
import app.login.AppConfig;
import app.core2.LoginParams;
import app.trade2.WatchlistEditFragment;
import com.android.volley.VolleyError;

/**
 * Notification settings page.
 */
public class NoticeSettingFragment extends RefreshContentFragment {
    private View rootView;
    /**
     * The checkboxes mirror SettingHelper flags and are re-synced in onResume; row clicks flip
     * them through applyNoticeSetting.
     */
    private CheckBox mktBtn, ipoBtn, newsBtn, dividendAlertsBtn, exdateBtn, paydateBtn, tradeNotificationBtn;
    private View mktDivider, ipoDivider, newsDivider, tradeDivider;
    private ScrollView mainScroll;
    private FrameLayout subContent;
    /**
     * Holds the fragment currently placed in subContent; it is set by the trade-notice and
     * watchlist rows and removed by restoreMainContent.
     */
    private RefreshContentFragment subFragment;
    private LinearLayout exdateLayout, paydateLayout;

    /**
     * These values are compile-time constants, so they can serve as case labels in
     * applyNoticeSetting's switch.
     */
    private final int mktType = 0, ipoType = 1, newsType = 2, dividendType = 3, exdateType = 4, paydateType = 5, tradeType = 6;

    /**
     * Undoes showSubFragment: it removes the current sub fragment and makes the main list visible
     * again in place of subContent.
     */
    private void restoreMainContent() {
        this.getChildFragmentManager().beginTransaction().remove(subFragment).commit();
        mainScroll.setVisibility(View.VISIBLE);
        subContent.setVisibility(View.GONE);
    }

    /**
     * Greys out the ex-date and pay-date rows and hides their checkboxes; their stored
     * SettingHelper flags are left untouched.
     */
    private void disableDividendSubItems() {
        exdateLayout.setClickable(false);
        paydateLayout.setClickable(false);
        exdateLayout.setBackgroundColor(0xfff0f0f0);
        paydateLayout.setBackgroundColor(0xfff0f0f0);
        exdateBtn.setVisibility(View.INVISIBLE);
        paydateBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads or writes the trade notification flag on the server. "GET" loads the current value and
     * "SET" stores the given "Y"/"N". The checkbox is changed before a "SET" request is sent, so
     * for "SET" every failure path below flips it back to undo that change.
     */
    private void sendTradeNotifSetting(String action, String enable) {
        // The user-setting path is appended to the localized trade base URL further below.
        String userUrl = AppFacade.getFormattedString(R.string.user_setting);
        String sessionId = LoginParams.valueMap.get("sessionId");
        Map subMap = new HashMap();
        subMap.put("tradeNotifEnabled", enable);
        // The settings map is embedded through Map.toString, so a "SET"/"N" call gives
        // "sessionId=<id>&action=SET&settings={tradeNotifEnabled=N}".
        String param = "sessionId=" + sessionId + "&action=" + action + "&settings=" + subMap;

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject root;
                    // On returnCode "0", for both GET and SET, the checkbox is set from
                    // settings.tradeNotifEnabled: "Y" checks it and any other value clears it.
                    root = new JSONObject(response);
                    String returnCode = root.getString("returnCode");
                    if (returnCode.equals("0")) {
                        JSONObject rtnMsgJson = root.getJSONObject("settings");
                        String res = rtnMsgJson.getString("tradeNotifEnabled");
                        if (res.equals("Y")) {
                            tradeNotificationBtn.setChecked(true);
                        } else {
                            tradeNotificationBtn.setChecked(false);
                        }
                    } else if ("SET".equals(action)) {
                        // the server rejected the change, so flip the switch back
                        if (tradeNotificationBtn.isChecked())
                            tradeNotificationBtn.setChecked(false);
                        else
                            tradeNotificationBtn.setChecked(true);
                    }
                } catch (JSONException e1) {
                    // A non-JSON body or a missing key lands here. A GET leaves the checkbox as it
                    // was, while a SET flips it back.
                    e1.printStackTrace();
                    if (!"SET".equals(action)) {
                        return;
                    }
                    if (tradeNotificationBtn.isChecked())
                        tradeNotificationBtn.setChecked(false);
                    else
                        tradeNotificationBtn.setChecked(true);
                }
            }
        };
        // A transport error is handled the same way as a parse failure: only a SET reverts the
        // checkbox.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!"SET".equals(action)) {
                    return;
                }
                if (tradeNotificationBtn.isChecked()) {
                    tradeNotificationBtn.setChecked(false);
                } else {
                    tradeNotificationBtn.setChecked(true);
                }
            }
        };
        // The trade URL resource is formatted with the current locale name before the user-setting
        // path is added.
        String url = AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + userUrl;
        RequestCommand.send4StringCommon(responseListener, errorListener, url, param);
    }

    /**
     * Makes the two rows clickable again, clears their backgrounds, and shows each checkbox only
     * while its stored flag is on.
     */
    private void enableDividendSubItems() {
        exdateLayout.setClickable(true);
        paydateLayout.setClickable(true);
        AppFacade.setViewBackground(exdateLayout, null);
        AppFacade.setViewBackground(paydateLayout, null);
        if (SettingHelper.exdate_notice) {
            exdateBtn.setVisibility(View.VISIBLE);
        } else {
            exdateBtn.setVisibility(View.INVISIBLE);
        }
        if (SettingHelper.paydate_notice) {
            paydateBtn.setVisibility(View.VISIBLE);
        } else {
            paydateBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Initializes the views.
     */
    private void initViews() {
        // mainScroll and subContent take turns on screen; showSubFragment and restoreMainContent
        // swap which one is visible.
        mainScroll = (ScrollView) rootView.findViewById(R.id.setting_notice_main_ll);
        subContent = (FrameLayout) rootView.findViewById(R.id.sub_content);

        LinearLayout moreNoticeLayout = (LinearLayout) rootView.findViewById(R.id.more_notice_layout);
        LinearLayout mktLayout = (LinearLayout) rootView.findViewById(R.id.mkt_layout);
        LinearLayout ipoLayout = (LinearLayout) rootView.findViewById(R.id.ipo_layout);
        LinearLayout newsLayout = (LinearLayout) rootView.findViewById(R.id.news_layout);
        LinearLayout tradeNotificationLayout = (LinearLayout) rootView.findViewById(R.id.tradeNotification_layout);
        LinearLayout dividendAlertsLayout = (LinearLayout) rootView.findViewById(R.id.dividend_alerts_layout);
        exdateLayout = (LinearLayout) rootView.findViewById(R.id.exdate_layout);
        paydateLayout = (LinearLayout) rootView.findViewById(R.id.paydate_layout);
        LinearLayout tradeNoticeLayout = (LinearLayout) rootView.findViewById(R.id.trade_notice_layout);
        LinearLayout watchlistNotificationsLayout = (LinearLayout) rootView.findViewById(R.id.watchlist_notifications_layout);

        // The trade-notice entry and its separator are hidden whenever
        // AppFacade.isFeatureDisabled() returns false.
        if(!AppFacade.isFeatureDisabled()){
            tradeNoticeLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.trade_notice_layout_line).setVisibility(View.GONE);
        }

        mktBtn = (CheckBox) rootView.findViewById(R.id.mkt_btn);
        ipoBtn = (CheckBox) rootView.findViewById(R.id.ipo_btn);
        newsBtn = (CheckBox) rootView.findViewById(R.id.news_btn);
        tradeNotificationBtn = (CheckBox) rootView.findViewById(R.id.tradeNotification_btn);
        dividendAlertsBtn = (CheckBox) rootView.findViewById(R.id.dividend_alerts_btn);
        exdateBtn = (CheckBox) rootView.findViewById(R.id.exdate_btn);
        paydateBtn = (CheckBox) rootView.findViewById(R.id.paydate_btn);

        mktDivider = rootView.findViewById(R.id.mkt_divider);
        ipoDivider = rootView.findViewById(R.id.ipo_divider);
        newsDivider = rootView.findViewById(R.id.news_divider);
        tradeDivider = rootView.findViewById(R.id.trade_divider);


        // The extra notice section is hidden when the feature check returns true or when no user
        // is logged in.
        if (AppFacade.isFeatureDisabled() || !MainHelper.isLoggedIn()) {
            moreNoticeLayout.setVisibility(View.GONE);
        }

        // The market, IPO and news rows and their dividers appear only when MainHelper.getUrl() is
        // non-blank.
        if (AppFacade.isBlankOrNull(MainHelper.getUrl())) {
            mktLayout.setVisibility(View.GONE);
            mktDivider.setVisibility(View.GONE);
            ipoLayout.setVisibility(View.GONE);
            ipoDivider.setVisibility(View.GONE);
            newsLayout.setVisibility(View.GONE);
            newsDivider.setVisibility(View.GONE);
        } else {
            mktLayout.setVisibility(View.VISIBLE);
            mktDivider.setVisibility(View.VISIBLE);
            ipoLayout.setVisibility(View.VISIBLE);
            ipoDivider.setVisibility(View.VISIBLE);
            newsLayout.setVisibility(View.VISIBLE);
            newsDivider.setVisibility(View.VISIBLE);
        }

        // Each row passes its checkbox's current state, and applyNoticeSetting switches it to the
        // opposite.
        mktLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyNoticeSetting(mktType, mktBtn.isChecked());
            }
        });
        ipoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyNoticeSetting(ipoType, ipoBtn.isChecked());
            }
        });
        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyNoticeSetting(newsType, newsBtn.isChecked());
            }
        });
        dividendAlertsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyNoticeSetting(dividendType, dividendAlertsBtn.isChecked());
            }
        });
        exdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ex-date and pay-date rows pass the stored flag instead of the checkbox,
                // because their checkboxes change before the server answers and the flag changes
                // only after a success.
                applyNoticeSetting(exdateType, SettingHelper.exdate_notice);
            }
        });
        paydateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyNoticeSetting(paydateType, SettingHelper.paydate_notice);
            }
        });
        tradeNotificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyNoticeSetting(tradeType, tradeNotificationBtn.isChecked());
            }
        });
        tradeNoticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new sub-page instance is created on every click.
                subFragment = new TradeNoticeFragment();
                showSubFragment(subFragment);
            }
        });

        watchlistNotificationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subFragment = new WatchlistEditFragment();
                showSubFragment(subFragment);
            }
        });

        // For a logged-in user, the trade checkbox is loaded from the server and its row and
        // divider are shown.
        if (MainHelper.isLoggedIn()) {
            sendTradeNotifSetting("GET", "Y");
            tradeNotificationLayout.setVisibility(View.VISIBLE);
            tradeDivider.setVisibility(View.VISIBLE);
        } else {
            tradeNotificationLayout.setVisibility(View.GONE);
            tradeDivider.setVisibility(View.GONE);
        }

        // Sub-row state follows the stored dividend flag at build time.
        if (!SettingHelper.dividend_notice) {
            disableDividendSubItems();
        } else {
            enableDividendSubItems();
        }
    }

    /**
     * Replaces whatever sits in sub_content (tag "CURRENT"), hides the main list, and flags a
     * pending page on SettingFragment.
     */
    public void showSubFragment(Fragment fm) {
        this.getChildFragmentManager().beginTransaction().replace(R.id.sub_content, fm, "CURRENT").commit();
        mainScroll.setVisibility(View.GONE);
        subContent.setVisibility(View.VISIBLE);
        SettingFragment.getInstance().hasPendingPage = true;
    }


    /**
     * Toggles a notice setting.
     *
     * @param type the notice type, from mktType to tradeType
     * @param on   the current state; the setting is switched to the opposite
     */
    public void applyNoticeSetting(int type, boolean on) {
        // Every toggle requires the master enable_notice flag; without it only a tip popup is
        // shown and nothing changes.
        if (SettingHelper.enable_notice) {
            switch (type) {
                case mktType:
                    // Simple types flip the checkbox and then save the checkbox's new state.
                    mktBtn.setChecked(!on);
                    SettingHelper.changeMktNoticeFromSetting(mktBtn.isChecked());
                    break;
                case ipoType:
                    ipoBtn.setChecked(!on);
                    SettingHelper.changeIpoNoticeFromSetting(ipoBtn.isChecked());
                    break;
                case newsType:
                    newsBtn.setChecked(!on);
                    SettingHelper.changeNewsNoticeFromSetting(newsBtn.isChecked());
                    break;
                case dividendType:
                    // on == true means dividend alerts are being turned off: the flag is saved,
                    // the sub rows are greyed out, and each sub-alert still on is unregistered by
                    // a recursive call with on == true. Turning them on does the reverse for each
                    // sub-alert that is off. For example, when turning on with exdate false and
                    // paydate true, only the ex-date registration is sent.
                    dividendAlertsBtn.setChecked(!on);
                    if (on) {
                        SettingHelper.changeDividendNotice(false);
                        disableDividendSubItems();
                        if (SettingHelper.exdate_notice) {
                            applyNoticeSetting(exdateType, true);
                        }
                        if (SettingHelper.paydate_notice) {
                            applyNoticeSetting(paydateType, true);
                        }
                    } else {
                        SettingHelper.changeDividendNotice(true);
                        enableDividendSubItems();
                        if (!SettingHelper.exdate_notice) {
                            applyNoticeSetting(exdateType, false);
                        }
                        if (!SettingHelper.paydate_notice) {
                            applyNoticeSetting(paydateType, false);
                        }
                    }
                    break;
                case exdateType:
                    // The checkbox and its visibility change at once.
                    // SettingHelper.changeExdateNotice runs only in a successful callback, and a
                    // failure restores both the checkbox and its visibility.
                    exdateBtn.setChecked(!on);
                    if (on) {
                        exdateBtn.setVisibility(View.INVISIBLE);
                        // Unregistering sends the registration id, the notification language code
                        // and "103"; registering below sends only the id and "103".
                        MainHelper.sendRequest(new RequestListener() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    // Each outcome shows a fixed toast, and the stored flag
                                    // follows only on success.
                                    AppFacade.showToast("注销除净成功", false);
                                    SettingHelper.changeExdateNotice(false);
                                } else {
                                    AppFacade.showToast("注销除净失败", false);
                                    exdateBtn.setChecked(true);
                                    exdateBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }, MainHelper.getRegId(), SettingHelper.getNotificationLanCode(), "103");
                    } else {
                        exdateBtn.setVisibility(View.VISIBLE);
                        MainHelper.sendRequestNoParams(new RequestListener() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    AppFacade.showToast("注册除净成功", false);
                                    SettingHelper.changeExdateNotice(true);
                                } else {
                                    AppFacade.showToast("注册除净失败", false);
                                    exdateBtn.setChecked(false);
                                    exdateBtn.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, MainHelper.getRegId(), "103");
                    }
                    break;
                case paydateType:
                    // Works the same way as the ex-date case, but uses "104" and
                    // changePaydateNotice.
                    paydateBtn.setChecked(!on);
                    if (on) {
                        paydateBtn.setVisibility(View.INVISIBLE);
                        MainHelper.sendRequest(new RequestListener() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    AppFacade.showToast("注销派送成功", false);
                                    SettingHelper.changePaydateNotice(false);
                                } else {
                                    AppFacade.showToast("注销派送失败", false);
                                    paydateBtn.setChecked(true);
                                    paydateBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }, MainHelper.getRegId(), SettingHelper.getNotificationLanCode(), "104");
                    } else {
                        paydateBtn.setVisibility(View.VISIBLE);
                        MainHelper.sendRequestNoParams(new RequestListener() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    AppFacade.showToast("注册派送成功", false);
                                    SettingHelper.changePaydateNotice(true);
                                } else {
                                    AppFacade.showToast("注册派送失败", false);
                                    paydateBtn.setChecked(false);
                                    paydateBtn.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, MainHelper.getRegId(), "104");
                    }
                    break;
                case tradeType:
                    // The checkbox is flipped first, so the dialog's cancel button and failed SET
                    // requests must set it back.
                    tradeNotificationBtn.setChecked(!on);
                    if (on) {
                        // turning trade notifications off needs the disclaimer to be confirmed first
                        final Context context = AppFacade.getCurrentActivity();
                        // The dialog is built from the current activity's context, and its layout
                        // is inflated from that context.
                        final AlertDialog dialog = new AlertDialog.Builder(context).create();
                        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = li.inflate(R.layout.notification_trade_disclaimer, null);


                        LinearLayout tradeDisclaimerGroup = (LinearLayout) view.findViewById(R.id.trade_disclaimer_group);

                        TextView titleTv = (TextView) view.findViewById(R.id.title);
                        titleTv.setText(getString(R.string.notification_trade_disclaimer_title));


                        View confirm = view.findViewById(R.id.confirm);
                        confirm.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Confirming sends "N" to the server; the checkbox is already
                                // unchecked and is reverted only if the request fails.
                                sendTradeNotifSetting("SET", "N");
                                dialog.cancel();
                            }
                        });

                        View cancel = view.findViewById(R.id.cancel);
                        cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Cancelling keeps trade alerts on by re-checking the box; no
                                // request is sent.
                                tradeNotificationBtn.setChecked(true);
                                dialog.cancel();

                            }
                        });

                        // The disclaimer body is added in code as a JustifiedTextView that fills
                        // the group, with 15 px of bottom padding.
                        JustifiedTextView jtextView = new JustifiedTextView(context);
                        jtextView.setTextSize(18);
                        jtextView.setTextColor(ContextCompat.getColor(context, R.color.com_talrotia_black));
                        jtextView.setText(R.string.notification_trade_disclaimer_msg);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        jtextView.setPadding(0, 0, 0, 15);

                        tradeDisclaimerGroup.addView(jtextView, params);

                        // The dialog cannot be dismissed by a touch outside or by the back key, so
                        // the user must pick confirm or cancel; otherwise the checkbox would stay
                        // unchecked with nothing sent.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        // setContentView is called after show, so the custom view replaces the
                        // content the AlertDialog installs when it is first shown.
                        dialog.show();
                        dialog.setContentView(view);

                    } else {
                        // Turning trade alerts on needs no confirmation and sends "Y" straight
                        // away.
                        sendTradeNotifSetting("SET", "Y");
                    }
                    break;
            }
        } else {
            ToastPopup app = new ToastPopup(AppFacade.getFormattedString(R.string.com_talrotia_setting_notice_disenable_tip), null);
            app.setTextSize(16);
            app.show();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talrotia.library.external.RefreshContentFragment#_refreshUI()
     */
    @Override
    public void _refreshUI(Message msg) {
        // Only what == 0 has an effect, and it shows a save-failed toast.
        switch (msg.what) {
            case 0:
                AppFacade.showToast(AppFacade.getFormattedString(R.string.com_talrotia_save_failed), false);
                break;

            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talrotia.library.external.RefreshContentFragment#sendRequest()
     */
    @Override
    public void sendRequest() {

    }

    /*
     * (non-Javadoc)
     *
     * @see com.talrotia.library.external.RefreshContentFragment#onBackPressed()
     */
    public boolean onBackPressed() {

        // When a sub page is visible (the main list is GONE), back returns to the list; otherwise
        // it leaves through the settings page. Either way the key is consumed.
        if (mainScroll.getVisibility() == View.GONE) {
            restoreMainContent();
        } else {
            SettingFragment.getInstance().backButton.performClick();
        }
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews reads rootView, so it runs after inflation.
        rootView = inflater.inflate(R.layout.com_talrotia_setting_notice, null);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the checkboxes are re-synced from SettingHelper. Each one is checked
        // only when the master flag is on, and the ex-date and pay-date boxes also need the
        // dividend flag. The trade checkbox is not touched here; it comes from the server GET.
        mktBtn.setChecked(SettingHelper.enable_notice && SettingHelper.mkt_notice);
        ipoBtn.setChecked(SettingHelper.enable_notice && SettingHelper.ipo_notice);
        newsBtn.setChecked(SettingHelper.enable_notice && SettingHelper.news_notice);
        dividendAlertsBtn.setChecked(SettingHelper.enable_notice && SettingHelper.dividend_notice);
        exdateBtn.setChecked(SettingHelper.enable_notice && SettingHelper.dividend_notice && SettingHelper.exdate_notice);
        paydateBtn.setChecked(SettingHelper.enable_notice && SettingHelper.dividend_notice && SettingHelper.paydate_notice);
    }

}
