/*
 * Feeds a search dropdown: each filter pass posts the typed text to the securities enquiry
 * service, parses the reply with TradeUtil, hands the hits to AppHelper.cacheStockList as
 * QuoteRecords, and then swaps them into the list that getView draws. setExchange supplies the
 * exchange sent with each query; until it is called the query carries "e=null".
 */
package app.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.log.AppFacade;
import app.log.Logger;
import app.quote7.QuoteRecord;
import app.trade2.TradeUtil;

import com.talrotia.android.iq.trade.globalsearch.Securities;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.mib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class SecuritiesAdapter extends BaseAdapter implements Filterable {
    private List<Securities> results = new ArrayList<Securities>();
    private Context context;
    private String exchange;

    public SecuritiesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each resource is null-checked because postRequest may fail before creating it; an
     * IOException from closing the reader is ignored.
     */
    private static void closeConnection(HttpURLConnection conn, PrintWriter writer, BufferedReader reader) {
        if (writer != null) {
            writer.close();
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
    }

    private List<Securities> searchSecurities(String q) {
        String url = QuoteIntegrate.SECURITIES_ENQUIRY_URL;
        // An empty configured URL falls back to a built-in address.
        if (url.length() == 0) {
            url = "https://securities.example/i/sec/query";
        }
        // Only q is URL-encoded; exchange and token are appended as they are. For q "hk bank" and
        // exchange "HK" the body begins "q=hk+bank&e=HK&d=".
        String ac = AppHelper.extraParams.get("authToken");
        List<Securities> secList = null;
        String resp = "";
        try {
            String param = "q=" + URLEncoder.encode(q, "UTF-8") + "&e=" + exchange + "&d=" + ac;
            resp = postRequest(url, param);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // A failed request also reaches here with resp "", since postRequest returns "" on any
        // error.
        secList = TradeUtil.parseSecuritiesResponse(resp);

        return secList;
    }

    private void storeSecurities(List<Securities> secList) {
        ArrayList<QuoteRecord> quoteList = new ArrayList<QuoteRecord>();

        for (Securities secu : secList) {
            QuoteRecord quote = new QuoteRecord();
            String symbolCode = TradeUtil.buildSymbolCode(secu.exchangeId, secu.secId);
            quote.setCode(symbolCode);
            quote.setCurrency(secu.currency);
            quote.setNameEng(secu.name);
            quote.setNameSc(secu.scName);
            quote.setNameTc(secu.tcName);

            // TC is checked before SC, and the chosen name is used with no fallback to the English
            // name.
            if (SettingHelper.checkLan(SettingHelper.TC)) {
                quote.setName(secu.tcName);
            } else if (SettingHelper.checkLan(SettingHelper.SC)) {
                quote.setName(secu.scName);
            } else {
                quote.setName(secu.name);
            }

            // Concatenating with "" turns each value into text; a null reference would become
            // "null".
            quote.setNominal(secu.nominal + "");
            quote.setPrevClose(secu.prevClose + "");
            quote.setBoardLot(secu.lotSize + "");
            quote.setSpreadType(secu.spreadType + "");
            // A single space is not one of the blanks StockCache treats as missing.
            quote.setQuoteType(" ");
            if (secu.lastUpdate != null) {
                quote.setTimestamp(new SimpleDateFormat("dd/MM/yyyy HH:mm:").format(secu.lastUpdate));
            }
            quoteList.add(quote);
        }

        AppHelper.cacheStockList(quoteList);
    }

    /**
     * Sends params as the raw POST body and returns the response lines joined with no separator,
     * or "" on any exception or if the writer reports an error.
     */
    public static String postRequest(String url, String params) {
        StringBuilder bufferHolder = new StringBuilder();
        String data = "";
        HttpURLConnection conn = null;
        PrintWriter writer = null;
        BufferedReader reader = null;
        try {
            URL targetUrl = new URL(url);

            // The protocol check is case-insensitive; either branch returns the connection opened
            // by the URL's own handler.
            if (targetUrl.getProtocol().toUpperCase().equals("HTTPS")) {
                conn = (HttpsURLConnection) targetUrl.openConnection();
            } else {
                conn = (HttpURLConnection) targetUrl.openConnection();
            }

            // Connecting waits up to 30 s and each read up to 60 s before throwing, which ends in
            // the catch below.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            conn.connect();
            writer = new PrintWriter(conn.getOutputStream());
            // checkError flushes and reports whether writing failed; on failure nothing is read
            // and data stays "".
            if (!writer.checkError()) {
                if (params != null) {
                    writer.print(params);
                }
                writer.flush();
                // Reads with a 512-character buffer in the platform default charset; an HTTP error
                // status makes getInputStream throw, so the caller gets "".
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()), 512);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so a reply "a\nb" comes back as "ab".
                    bufferHolder.append(line);
                }
                data = bufferHolder.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            data = "";
        } finally {
            closeConnection(conn, writer, reader);
        }
        return data;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs on the Filter's worker thread, so the network call here stays off the UI
            // thread; a null constraint returns empty results with count 0.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Securities> secList = null;

                if (constraint != null) {
                    Logger.debug(getClass().getSimpleName(), constraint.toString());
                    secList = searchSecurities(constraint.toString());
                    if (secList != null && secList.size() > 0) {
                        storeSecurities(secList);
                    }

                    results.values = secList;
                    results.count = secList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty result clears the list and invalidates the view instead of keeping the
                // previous hits.
                if (results != null && results.count > 0) {
                    SecuritiesAdapter.this.results = (List<Securities>) results.values;
                    notifyDataSetChanged();
                } else {
                    SecuritiesAdapter.this.results.clear();
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters from the parent are not applied to
            // the row root.
            convertView = inflater.inflate(R.layout.order_ticket_dropdown_items, null);
        }

        Securities sec = (Securities) getItem(position);

        TextView secId = (TextView) convertView.findViewById(R.id.text1);
        AppFacade.setTextSize(secId, 12.0F);
        secId.setText(sec.secId);

        String name = sec.name;
        Locale current = context.getResources().getConfiguration().locale;
        // Locale equality needs an exact match: only zh_TW picks the TC name and zh_CN the SC
        // name, while zh_HK or a locale with a script falls back to sec.name.
        if (Locale.TRADITIONAL_CHINESE.equals(current)) {
            name = sec.tcName;
        } else if (Locale.SIMPLIFIED_CHINESE.equals(current)) {
            name = sec.scName;
        }

        TextView secName = (TextView) convertView.findViewById(R.id.text2);
        AppFacade.setTextSize(secName, 12.0F);
        secName.setText(name);

        return convertView;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }
}
