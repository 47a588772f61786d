/*
 * Shows a list of share offerings: String entries become section headers, and MultiLangQuote
 * entries become rows that expand on tap and carry subscribe and prospectus buttons. A prospectus
 * URL ending in ".pdf" is handled in one of four ways. A second tap cancels a running or queued
 * download; an existing local copy is opened; a new download starts while fewer than three are
 * active; otherwise the item is queued. Any other URL is probed for a PDF Content-Type on a worker
 * thread, then opened externally or in EipoProspectusFragment. Worker threads and download tasks
 * report back only through uiHandler, whose messages run on the main thread, and each download
 * result ends by starting the next queued item. Download state is held in TradeUtil's
 * activeDownloads, queuedDownloads and queuedDownloadUrls, which getView reads to show progress,
 * so the queue list and its URL map must be changed together.
 */
package app.core4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.trade.eipo.EipoSubscriptionFragment;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.log.AppFacade;
import app.trade2.TradeUtil;

/**
 * List adapter that mixes String section headers and MultiLangQuote rows, and drives prospectus
 * viewing and PDF downloads; at most three downloads run at once, the rest wait in
 * TradeUtil.queuedDownloads.
 */
public class EipoOfferingAdapter extends BaseAdapter {
    /**
     * Set from AppFacade.getCurrentActivity() rather than from the fragment passed in; it is used
     * to start activities, build dialogs and resolve the storage path.
     */
    Context context;
    LayoutInflater inflater;
    Resources resources;
    Map<String, View> viewMap = new HashMap<>();
    /**
     * Created by checkIsPdf on the calling thread and dismissed and cleared by the probe thread's
     * finally block.
     */
    TradeMsgDialog loadingDialog = null;
    HttpURLConnection connection = null;
    /**
     * Written by the probe thread before it posts message 2, and read by openProspectus when that
     * message runs, so the main thread sees the result of the probe that just ended.
     */
    boolean pdfFound = false;
    /**
     * Used only to scroll a tapped row into view after it expands or collapses.
     */
    ListView listView;
    Toast toast = null;
    /**
     * Ends as "zh_TW", "zh_CN" or "en" from the constructor's locale check; any other locale gives
     * "zh_TW".
     */
    String language = "zh_TW";
    /**
     * Raw list whose elements are String section keys or MultiLangQuote rows; rankIndex,
     * expandedPositions and handler arg1 values are all indexes into it.
     */
    private List items;
    /**
     * Keys are list positions of expanded rows; the value is unused, so only key presence matters.
     */
    private Map<Integer, String> expandedPositions = new HashMap<>();

    /**
     * Runs on the main thread: 0 and 1 report a download result for the row at arg1, 2 opens a
     * prospectus after the PDF probe, 3 starts the next queued download, 4 shows the no-reader
     * toast.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Rows are rebound first so progress bars follow the download maps. Either
                    // branch then advances the queue once: showDownloadResult posts message 3, and
                    // the else branch calls downloadNextQueued directly, so a stale row position
                    // never stalls queued downloads.
                    notifyDataSetChanged();
                    // arg1 is the row position captured when the download started, so it may no
                    // longer index a MultiLangQuote in items.
                    if (msg.arg1 < items.size() && items.get(msg.arg1) instanceof MultiLangQuote)
                        showDownloadResult(false, (MultiLangQuote) items.get(msg.arg1));
                    else
                        downloadNextQueued();
                    break;
                case 1:
                    notifyDataSetChanged();
                    // Same bounds and type check as case 0, because the list may have been
                    // replaced by setItems while the download ran.
                    if (msg.arg1 < items.size() && items.get(msg.arg1) instanceof MultiLangQuote)
                        showDownloadResult(true, (MultiLangQuote) items.get(msg.arg1));
                    else
                        downloadNextQueued();
                    break;
                case 2:
                    // msg.obj is the item checkIsPdf captured, so the right row opens even if the
                    // list changed meanwhile.
                    MultiLangQuote item = (MultiLangQuote) msg.obj;
                    openProspectus(item);
                    break;

                case 3:
                    // Posted by showDownloadResult, so one finished download pulls in at most one
                    // queued item.
                    downloadNextQueued();
                    break;
                case 4:
                    // A toast must be shown on the main thread, so the worker threads that open
                    // PDFs post this message instead of showing it themselves.
                    TradeUtil.showToast(context, R.string.no_reader_found);
                    break;
            }
        }
    };

    public EipoOfferingAdapter(Fragment fragment, List items, ListView listView) {
        this.items = items;
        // The activity current at construction is kept for the adapter's lifetime; the inflater on
        // the next line is built from the same activity.
        this.context = AppFacade.getCurrentActivity();
        inflater = LayoutInflater.from(AppFacade.getCurrentActivity());
        resources = context.getResources();
        // Configuration.locale gives the primary locale, which is compared below by identity
        // against the Locale constants.
        Locale locale = context.getResources().getConfiguration().locale;
        // Locales are compared by reference, so an equal locale built elsewhere falls through to
        // "zh_TW".
        if (locale == Locale.TRADITIONAL_CHINESE)
            this.language = "zh_TW";
        else if (locale == Locale.SIMPLIFIED_CHINESE)
            this.language = "zh_CN";
        else if (locale == Locale.ENGLISH)
            this.language = "en";
        else
            this.language = "zh_TW";
        // Kept only so the row click handler can call smoothScrollToPosition.
        this.listView = listView;
    }

    /**
     * Probes the URL's Content-Type on a background thread, then posts message 2 so the result is
     * used on the main thread.
     */
    private boolean checkIsPdf(final MultiLangQuote item) {
        // The loading dialog stays up until the worker thread finishes, whether the probe succeeds
        // or throws.
        loadingDialog = new TradeMsgDialog(TradeMsgDialog.LOADING);
        String str = context.getResources().getString(R.string.loading);
        loadingDialog.Loading(str);
        (new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                pdfFound = false;
                try {
                    URL url = new URL(item.getAskText());
                    connection = (HttpURLConnection) url.openConnection();
                    // Only the response headers are read; the body is never consumed before
                    // disconnect.
                    connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                    connection.connect();

                    Map<String, List<String>> resHeaders = connection.getHeaderFields();
                    for (String key : resHeaders.keySet()) {
                        // The header's value list is flattened with toString and lower-cased, so
                        // ["Application/PDF"] becomes "[application/pdf]", which still contains
                        // "application/pdf".
                        String value = resHeaders.get(key).toString().toLowerCase();
                        // Header keys are case-sensitive here; only an exact "Content-Type" key is
                        // checked, and the status-line entry has a null key.
                        if (key != null && key.equals("Content-Type") && value.contains("application/pdf")) {
                            // pdfFound is reset to false at the start of each probe.
                            pdfFound = true;
                        }
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // A malformed URL leaves pdfFound false, so the finally block still posts
                    // message 2 and the URL opens in EipoProspectusFragment.
                    pdfFound = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    // A network failure is treated like a non-PDF response.
                    pdfFound = false;
                } finally {
                    // The local connection shadows the field of the same name, so only this
                    // probe's connection is closed here.
                    if (connection != null)
                        connection.disconnect();
                    connection = null;
                    // The null check matters because a second probe started meanwhile may already
                    // have replaced or cleared the shared field.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    // Sent from finally so the prospectus opens whether or not the probe
                    // succeeded; the fallback path shows it in EipoProspectusFragment.
                    Message msg = uiHandler.obtainMessage();
                    // Message 2 reaches openProspectus, which branches on pdfFound.
                    msg.what = 2;
                    msg.obj = item;
                    uiHandler.sendMessage(msg);
                }
            }
        }).start();
        // Returns before the thread finishes, so this is the value left by an earlier probe, not
        // this one.
        return pdfFound;
    }

    /**
     * 在主線程中處理佇列中的下一個項目
     */
    private void downloadNextQueued() {
        // Takes the head of the shared queue; the file name is the last URL segment, e.g.
        // "a/b/c.pdf" gives "c.pdf".
        if (TradeUtil.queuedDownloads.size() > 0) {
            // Index 0 is the oldest entry, so queued downloads start in the order their rows were
            // tapped.
            MultiLangQuote nextItem = TradeUtil.queuedDownloads.get(0);
            String[] urlParts = nextItem.getAskText().split("/");
            String fileName = urlParts[urlParts.length - 1];
            // The directory matches the one used by the click handler and showDownloadResult, so
            // the success dialog opens the same file the download wrote.
            String dir = TradeUtil.getStoragePath(1, context) + "/MQ3/pdf/";
            String filePath = dir + fileName;
            TradeUtil.createDirectory(dir, context);
            // rankIndex is the row position recorded when the item was last bound, and it becomes
            // the position the download result reports.
            startDownload(nextItem.getAskText(), filePath, nextItem.getRankIndex());
            // Clears the queued marker so getView shows progress from activeDownloads instead.
            if (TradeUtil.queuedDownloadUrls.containsKey(nextItem.getAskText())) {
                TradeUtil.queuedDownloadUrls.remove(nextItem.getAskText());
            }
            // Removed after startDownload so the item is never in neither map while it moves to
            // active.
            TradeUtil.queuedDownloads.remove(0);
        }
    }

    /**
     * A PDF URL goes to an external viewer; anything else opens inside the app.
     */
    private void openProspectus(MultiLangQuote item) {
        // pdfFound comes from the probe that posted message 2, so a PDF Content-Type sends the
        // remote URL to another app.
        if (pdfFound) {
            Intent pdfDisplayIntent = new Intent();
            pdfDisplayIntent.setAction(Intent.ACTION_VIEW);
            // The remote URL is handed over directly; nothing is saved locally on this path.
            pdfDisplayIntent.setData(Uri.parse(item.getAskText()));
            context.startActivity(pdfDisplayIntent);
        } else {
            Bundle extras = new Bundle();
            // A non-PDF response, or a failed probe, keeps the user in the app with the URL passed
            // in the fragment arguments.
            extras.putString("eipo_prospectus_url", item.getAskText());
            EipoProspectusFragment eipoProspectusFragment = new EipoProspectusFragment();
            eipoProspectusFragment.setArguments(extras);
            MainHelper.setRefreshFragment(eipoProspectusFragment);
        }
    }

    /**
     * Does nothing when the file is missing, so a deleted download fails silently.
     */
    private void openPdfFile(String filePath) {
        // Both callers run this on a worker thread and catch any exception it throws.
        File pdfFile = new File(filePath);
        if (pdfFile.exists()) {
            Uri path = Uri.fromFile(pdfFile);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(path, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // If no app handles the intent, startActivity throws ActivityNotFoundException, which
            // the callers turn into message 4 and the no-reader toast.
            context.startActivity(pdfIntent);
        }
    }

    /**
     * Runs on the main thread from handler cases 0 and 1; isSuccess is true only for message 1.
     */
    private void showDownloadResult(boolean isSuccess, final MultiLangQuote item) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        alertDialog.setTitle(resources.getText(R.string.firstlogin_message_title));
        if (isSuccess) {
            // The message joins the offering name, the prospectus label and the success text, then
            // appends the prompt to open the file.
            alertDialog.setMessage(item.getLocalizedName() + " " + resources.getString(R.string.eiposubscription_button_prospectus) +
                    " " + resources.getString(R.string.ipo_download_success) + resources.getString(R.string.ipo_open_file));
            alertDialog.setPositiveButton(resources.getText(R.string.com_talrotia_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The path is rebuilt from the URL's last segment, so it matches the download
                    // only if getAskText has not changed since the download started.
                    String[] urlParts = item.getAskText().split("/");
                    String fileName = urlParts[urlParts.length - 1];
                    String dir = TradeUtil.getStoragePath(1, context) + "/MQ3/pdf/";
                    final String filePath = dir + fileName;
                    // Opening happens off the main thread, and any failure is reported through
                    // message 4.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                openPdfFile(filePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                                uiHandler.sendEmptyMessage(4);
                            }
                        }
                    }).start();
                }
            });
            // Cancel only closes the dialog; the downloaded file stays and a later tap opens it.
            alertDialog.setNegativeButton(resources.getText(R.string.com_talrotia_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            alertDialog.setMessage(item.getLocalizedName() + " " + resources.getString(R.string.eiposubscription_button_prospectus) +
                    " " + resources.getString(R.string.ipo_download_failed));
            // On failure only a confirm button is offered; the user retries by tapping the
            // prospectus button again, which downloads again because no file exists.
            alertDialog.setPositiveButton(resources.getText(R.string.com_talrotia_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        // 傳送空訊息以觸發下一個佇列項目的檢查
        uiHandler.sendEmptyMessage(3);
        // The queue moves on before this dialog is shown, so the next download runs while the user
        // reads it.
        AlertDialog alertDialog2 = alertDialog.create();
        alertDialog2.show();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when setItems replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View itemView = convertView;

        // A null convertView means nothing is recycled, so a new view and holder are built and
        // cached in the tag.
        if (itemView == null) {
            holder = new ViewHolder();
            // One layout serves both kinds of row: headers hide the tab layouts, and items hide
            // the section title.
            itemView = inflater.inflate(R.layout.eipo_applist_stockappitem_division, null);
            holder.sectionTitleText = (TransTextView) itemView.findViewById(R.id.eipo_stockcode_desc);
            holder.stockCodeText = (TransTextView) itemView.findViewById(R.id.eipo_sub_stockcode);
            holder.stockNameText = (TransTextView) itemView.findViewById(R.id.eipo_sub_stockname);
            holder.subscriptionDateText = (TransTextView) itemView.findViewById(R.id.eipo_sub_netdate);
            holder.denominationText = (TransTextView) itemView.findViewById(R.id.eipo_denomination);
            holder.totalSharesText = (TransTextView) itemView.findViewById(R.id.eipo_totalshares);
            holder.handlingFeeText = (TransTextView) itemView.findViewById(R.id.eipo_handlingfee);
            holder.publicSharesText = (TransTextView) itemView.findViewById(R.id.eipo_publicshares);
            holder.marginUseText = (TransTextView) itemView.findViewById(R.id.eipo_ismarginuse);
            holder.priceFixDateText = (TransTextView) itemView.findViewById(R.id.eipo_pricefixdate);
            holder.announceDateText = (TransTextView) itemView.findViewById(R.id.eipo_announcedate);
            holder.refundDateText = (TransTextView) itemView.findViewById(R.id.eipo_refunddate);
            holder.subscribeButton = (Button) itemView.findViewById(R.id.eipo_subscribe_btn);
            holder.prospectusButton = (Button) itemView.findViewById(R.id.eipo_reset_btn);
            holder.viewImageLayout = (LinearLayout) itemView.findViewById(R.id.eipo_item_sub_viewimage);
            holder.tabHeadLayout = (LinearLayout) itemView.findViewById(R.id.eipo_item_sub_tabHead);
            holder.tabBottomLayout = (LinearLayout) itemView.findViewById(R.id.eipo_item_sub_tabbottom);
            holder.headerListingDateText = (TransTextView) itemView.findViewById(R.id.header_eipo_listingdate);
            holder.bottomListingDateText = (TransTextView) itemView.findViewById(R.id.bottom_eipo_listingdate);
            holder.headerOfferPriceText = (TransTextView) itemView.findViewById(R.id.header_eipo_offerprice);
            holder.bottomOfferPriceText = (TransTextView) itemView.findViewById(R.id.bottom_eipo_offerprice);
            holder.headerListingDateLayout = (LinearLayout) itemView.findViewById(R.id.header_listingdate);
            holder.bottomListingDateLayout = (LinearLayout) itemView.findViewById(R.id.bottom_listingdate);
            holder.headerOfferPriceLayout = (LinearLayout) itemView.findViewById(R.id.header_offerprice);
            holder.bottomOfferPriceLayout = (LinearLayout) itemView.findViewById(R.id.bottom_offerprice);
            holder.bottomTotalSharesLayout = (LinearLayout) itemView.findViewById(R.id.bottom_totalshares);
            holder.downloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
            itemView.setTag(holder);

        } else {

            // The holder from the tag may still show another row's state, so every branch below
            // sets visibility explicitly.
            holder = (ViewHolder) itemView.getTag();
        }

        // Rows are either String section keys or MultiLangQuote items; other types leave the
        // recycled view as it was.
        if (this.items.get(position) instanceof String) {
            String sectionTitle = (String) this.items.get(position);
            holder.tabHeadLayout.setVisibility(View.GONE);
            holder.tabBottomLayout.setVisibility(View.GONE);
            holder.sectionTitleText.setVisibility(View.VISIBLE);

            // "currentIPO", "futureIPO" and "closeIPO" are the section keys that map to localized
            // titles.
            if ("currentIPO".equals(sectionTitle)) {
                holder.sectionTitleText.setText(resources.getString(R.string.eiposubscription_section_current));
            } else if ("futureIPO".equals(sectionTitle)) {
                holder.sectionTitleText.setText(resources.getString(R.string.eiposubscription_section_future));
            } else if ("closeIPO".equals(sectionTitle)) {
                holder.sectionTitleText.setText(resources.getString(R.string.eiposubscription_section_closed));
            } else {
                // Unknown section keys are shown as given.
                holder.sectionTitleText.setText(sectionTitle);
            }

            // Header rows are made non-clickable, since a recycled view may still carry an item
            // row's click listener.
            itemView.setClickable(false);

        } else if (this.items.get(position) instanceof MultiLangQuote) {
            // Each bind replaces the row's click listeners, so they always act on this position's
            // item and holder.
            final MultiLangQuote item = (MultiLangQuote) this.items.get(position);


            // Stores the current position on the item; queue removal below matches on this index.
            item.setRankIndex(position);

            // The section title from a recycled header row is hidden here.
            holder.tabHeadLayout.setVisibility(View.VISIBLE);
            holder.sectionTitleText.setVisibility(View.GONE);

            // Expansion is restored from expandedPositions because recycled views keep the
            // previous row's visibility.
            if (expandedPositions.containsKey(position)) {
                holder.tabBottomLayout.setVisibility(View.VISIBLE);
                holder.viewImageLayout.setVisibility(View.GONE);
                holder.bottomListingDateLayout.setVisibility(View.VISIBLE);
                holder.bottomOfferPriceLayout.setVisibility(View.VISIBLE);
                holder.headerListingDateLayout.setVisibility(View.GONE);
                holder.headerOfferPriceLayout.setVisibility(View.GONE);
                holder.bottomTotalSharesLayout.setVisibility(View.VISIBLE);

                // Progress shows while the URL is either downloading or queued.
                if (TradeUtil.activeDownloads.containsKey(item.getAskText())
                        || TradeUtil.queuedDownloadUrls.containsKey(item.getAskText())) {
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadProgress.setVisibility(View.GONE);
                }

            } else {
                holder.tabBottomLayout.setVisibility(View.GONE);
                holder.viewImageLayout.setVisibility(View.VISIBLE);
                holder.bottomListingDateLayout.setVisibility(View.GONE);
                holder.bottomOfferPriceLayout.setVisibility(View.GONE);
                holder.headerListingDateLayout.setVisibility(View.VISIBLE);
                holder.headerOfferPriceLayout.setVisibility(View.VISIBLE);
                holder.bottomTotalSharesLayout.setVisibility(View.GONE);
            }

            // position and holder are captured at bind time, so the toggle acts on the row as it
            // was last bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click toggles both the visible views and expandedPositions;
                    // notifyDataSetChanged then rebinds every row.
                    if (expandedPositions.containsKey(position)) {
                        holder.tabBottomLayout.setVisibility(View.GONE);
                        holder.viewImageLayout.setVisibility(View.VISIBLE);
                        holder.bottomListingDateLayout.setVisibility(View.GONE);
                        holder.bottomOfferPriceLayout.setVisibility(View.GONE);
                        holder.headerListingDateLayout.setVisibility(View.VISIBLE);
                        holder.headerOfferPriceLayout.setVisibility(View.VISIBLE);
                        holder.bottomTotalSharesLayout.setVisibility(View.GONE);
                        expandedPositions.remove(position);
                    } else {
                        // Only the key matters; the empty string is a placeholder value.
                        expandedPositions.put(position, "");
                        holder.tabBottomLayout.setVisibility(View.VISIBLE);
                        holder.viewImageLayout.setVisibility(View.GONE);
                        holder.bottomListingDateLayout.setVisibility(View.VISIBLE);
                        holder.bottomOfferPriceLayout.setVisibility(View.VISIBLE);
                        holder.headerListingDateLayout.setVisibility(View.GONE);
                        holder.headerOfferPriceLayout.setVisibility(View.GONE);
                        holder.bottomTotalSharesLayout.setVisibility(View.VISIBLE);
                    }
                    notifyDataSetChanged();
                    // Scrolling keeps the tapped row on screen after its height changes.
                    listView.smoothScrollToPosition(position);
                }
            });

            // MultiLangQuote getters carry offering fields: getMarketCap fills the stock code and
            // getLocalizedName the name.
            holder.stockCodeText.setText(item.getMarketCap());
            holder.stockNameText.setText(item.getLocalizedName());

            String dateStr;
            // A "Y" status marks a postponed offering, which shows a label instead of dates; any
            // other value, null included, shows the range built from getTradeVolume to
            // getCategoryName.
            if ("Y".equals(item.getStatusText()))
                dateStr = resources.getString(R.string.eiposubscription_label_postponed);
            else
                dateStr = TradeUtil.formatDateWithWeekday(item.getTradeVolume(), context) +
                        " - " + TradeUtil.formatDateWithWeekday(item.getCategoryName(), context);
            holder.subscriptionDateText.setText(dateStr);

            // For example, if getTradeAmount is "HKD" and the two prices format as "1.00" and
            // "1.20", the text is "HKD 1.00-1.20".
            String price = item.getTradeAmount() + " " +
                    TradeUtil.formatPriceString(item.getYieldText()) +
                    "-" + TradeUtil.formatPriceString(item.getDayLowText());
            // The same price goes into both the collapsed header and the expanded bottom copy, so
            // either layout shows it.
            holder.headerOfferPriceText.setText(price);
            holder.bottomOfferPriceText.setText(price);
            holder.denominationText.setText(TradeUtil.formatQuantity(item.getLastPrice()));
            holder.totalSharesText.setText(TradeUtil.formatQuantity(item.getMarketValue()));
            // Double.valueOf throws on a null or non-numeric change value.
            holder.handlingFeeText.setText(item.getOpenText() + " " + TradeUtil.formatPrice3(Double.valueOf(item.getChangeValue())));
            holder.publicSharesText.setText(TradeUtil.formatQuantity(item.getPeRatio()));

            // Only "Y" shows margin use as yes; null or any other value shows no.
            if ("Y".equals(item.getBidText())) {
                holder.marginUseText.setText(resources.getString(R.string.eipoapplications_ismarginuse_yes));
            } else {
                holder.marginUseText.setText(resources.getString(R.string.eipoapplications_ismarginuse_no));
            }

            // Each optional date goes through formatOrDash, so a missing value shows "---" instead
            // of failing in the date formatter.
            holder.priceFixDateText.setText(formatOrDash(item.getIndexText()));
            holder.headerListingDateText.setText(formatOrDash(item.getDayHighText()));
            // The listing date, like the offer price, is set in both the header and bottom copies.
            holder.bottomListingDateText.setText(formatOrDash(item.getDayHighText()));
            holder.announceDateText.setText(formatOrDash(item.getSectorName()));
            holder.refundDateText.setText(formatOrDash(item.getCurrencyCode()));

            // The subscribe button appears only when getSymbolName is exactly "Y".
            if ("Y".equals(item.getSymbolName())) {
                holder.subscribeButton.setVisibility(View.VISIBLE);
            } else {
                holder.subscribeButton.setVisibility(View.GONE);
            }

            // Null or empty URLs hide the button; the click handler checks again.
            if (item.getAskText() == null || "".equals(item.getAskText())) {
                holder.prospectusButton.setVisibility(View.GONE);
            } else {
                holder.prospectusButton.setVisibility(View.VISIBLE);
            }

            holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    // getCloseText is passed as the "ipoId" argument of the subscription screen.
                    extras.putString("ipoId", item.getCloseText());
                    EipoSubscriptionFragment eipoSubscriptionFragment = new EipoSubscriptionFragment();
                    eipoSubscriptionFragment.setArguments(extras);
                    MainHelper.setRefreshFragment(eipoSubscriptionFragment);
                }
            });

            holder.prospectusButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The URL is checked again here because a recycled view can be tapped before
                    // rebinding.
                    if (item.getAskText() != null && !item.getAskText().equals("")) {
                        String tempURL = item.getAskText();
                        if (!tempURL.startsWith("http://") && !tempURL.startsWith("https://")) {
                            tempURL = "http://" + item.getAskText();
                            // The prefixed URL replaces the stored one, so the download and the
                            // probe below use it.
                            item.setAskText(tempURL);
                        }

                        // Only URLs ending in ".pdf" are downloaded; others are probed with
                        // checkIsPdf.
                        if (item.getAskText().endsWith(".pdf")) {
                            // The file name is the last URL segment, so two URLs ending in the
                            // same name, such as ".../x/a.pdf" and ".../y/a.pdf", share one local
                            // file.
                            String[] urlParts = item.getAskText().split("/");
                            String fileName = urlParts[urlParts.length - 1];
                            String dir = TradeUtil.getStoragePath(1, context) + "/MQ3/pdf/";
                            final String filePath = dir + fileName;

                            // 檢查此項目是否正在下載中
                            if (TradeUtil.activeDownloads.containsKey(item.getAskText())) {
                                (TradeUtil.activeDownloads.get(item.getAskText())).cancelDownload();
                                // A tap on a row that is already downloading cancels it and frees
                                // its slot; nothing here starts a queued download.
                                TradeUtil.activeDownloads.remove(item.getAskText());
                                holder.downloadProgress.setVisibility(View.GONE);
                                return;
                            }

                            // 檢查此項目是否已排入佇列
                            if (TradeUtil.queuedDownloadUrls.containsKey(item.getAskText())) {
                                // A tap on a queued row removes it from both the URL map and the
                                // queue list, so it never starts.
                                TradeUtil.queuedDownloadUrls.remove(item.getAskText());
                                holder.downloadProgress.setVisibility(View.GONE);
                                // The match is on rankIndex, the row position stored at bind. size
                                // is read once, which is sound because the loop breaks right after
                                // the removal.
                                for (int j = 0, size = TradeUtil.queuedDownloads.size(); j < size; j++) {
                                    if (TradeUtil.queuedDownloads.get(j).getRankIndex() == item.getRankIndex()) {
                                        TradeUtil.queuedDownloads.remove(j);
                                        break;
                                    }
                                }
                                return;
                            }

                            // An existing file is opened instead of downloaded again, even if it
                            // is a partial file.
                            if (TradeUtil.fileExists(filePath)) {
                                // Opening a local file runs on a worker thread, with failures
                                // reported through message 4 as in showDownloadResult.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            openPdfFile(filePath);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            uiHandler.sendEmptyMessage(4);
                                        }
                                    }
                                }).start();

                            } else if (TradeUtil.activeDownloads.size() < 3) {
                                // Fewer than three active downloads lets this one start at once;
                                // the directory is created first so the task can write into it.
                                TradeUtil.createDirectory(dir, context);
                                startDownload(item.getAskText(), filePath, position);
                                holder.downloadProgress.setVisibility(View.VISIBLE);
                            } else {
                                // The URL map entry is what makes getView show progress for a
                                // queued row, and downloadNextQueued removes both entries when the
                                // item starts.
                                TradeUtil.queuedDownloads.add(item);
                                TradeUtil.queuedDownloadUrls.put(item.getAskText(), item.getAskText());
                                holder.downloadProgress.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The return value is ignored, because the probe's result is used
                            // later when message 2 reaches openProspectus.
                            checkIsPdf(item);
                        }
                    }
                }
            });
        }

        return itemView;
    }

    /**
     * Refreshes rows first; the task registers itself in activeDownloads in its constructor.
     */
    public void startDownload(String url, String filePath, int position) {
        // Rows are rebound before the task starts, so the progress bars reflect the download maps
        // at that moment.
        notifyDataSetChanged();
        // The task gets uiHandler and the row position; handler cases 0 and 1 read arg1 as that
        // row.
        PdfDownloadTask downloadTask = new PdfDownloadTask(context, url, filePath, uiHandler, position);
        downloadTask.execute();
    }

    /**
     * Null or empty text shows "---"; otherwise the date is formatted.
     */
    String formatOrDash(String text) {
        // For example, null or "" gives "---", while any non-empty text goes to
        // TradeUtil.formatCompactDate.
        return (text != null && text.length() >= 1) ? TradeUtil.formatCompactDate(text) : "---";
    }

    /**
     * Replaces the list; expandedPositions is kept and still refers to old positions.
     */
    public void setItems(List items) {
        // Queued items keep their old rankIndex until their rows are bound again, so matching by
        // rankIndex may miss after a list change.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Caches child views per row so recycled views skip findViewById.
     */
    class ViewHolder {
        /**
         * Listing date and offer price each have a header copy shown when collapsed and a bottom
         * copy shown when expanded.
         */
        LinearLayout tabHeadLayout, tabBottomLayout, headerListingDateLayout, bottomListingDateLayout,
                headerOfferPriceLayout, bottomOfferPriceLayout, bottomTotalSharesLayout;
        /**
         * Visible only while the row is collapsed.
         */
        LinearLayout viewImageLayout;
        TransTextView stockCodeText, stockNameText, subscriptionDateText, denominationText, totalSharesText,
                handlingFeeText, publicSharesText, marginUseText, priceFixDateText, announceDateText,
                refundDateText, sectionTitleText, headerListingDateText, bottomListingDateText,
                headerOfferPriceText, bottomOfferPriceText;
        Button subscribeButton, prospectusButton;
        /**
         * Shown while the row's URL is in activeDownloads or queuedDownloadUrls, and only in the
         * expanded layout.
         */
        ProgressBar downloadProgress;
    }

}
