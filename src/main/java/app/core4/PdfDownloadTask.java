/*
 * Downloads one file from a URL to a local path on a background thread and reports the outcome to
 * a Handler, tagged with the item's position. Construction registers the task in
 * TradeUtil.activeDownloads under its URL, and onPostExecute removes it. The Handler gets what 1
 * on success, 0 on failure, or 3 when cancelDownload is called.
 */
package app.core4;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.trade2.TradeUtil;

public class PdfDownloadTask extends AsyncTask<Void, Void, Void> {
    Context context;
    String url;
    String filePath;
    Handler handler;
    Boolean failed;
    int position;
    boolean cancelled = false;

    public PdfDownloadTask(Context context, String url, String filePath, Handler handler, int position) {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
        this.handler = handler;
        this.position = position;
        this.failed = false;
        // The entry is registered at construction, before execution starts.
        TradeUtil.activeDownloads.put(url, this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        InputStream input = null;
        OutputStream output = null;
        try {
            HttpRequestHelper httpRequestHelper = new HttpRequestHelper();
            input = new BufferedInputStream(httpRequestHelper.getStream(url, 1));
            byte[] data = new byte[1024];
            // The first read decides whether a file is created: an empty stream leaves output
            // null, so nothing is written, yet failed stays false and success is reported.
            int len = input.read(data);
            if (len == -1) {
                output = null;
            } else {
                output = new FileOutputStream(filePath);
                output.write(data, 0, len);
                // The flag is checked after each 1024-byte chunk, so a cancel stops the copy at
                // the next chunk and the finally block deletes the partial file.
                while ((len = input.read(data)) != -1 && !cancelled) {
                    output.write(data, 0, len);
                }
                output.flush();
                output.close();
            }
            input.close();
        } catch (Exception e) {
            failed = true;
        } finally {
            try {
                if (output != null) {
                    output.close();
                    if (cancelled) {
                        TradeUtil.deleteFile(filePath);
                    }
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (TradeUtil.activeDownloads.containsKey(this.url)) {
            TradeUtil.activeDownloads.remove(this.url);
        }

        // A cancelled task sends nothing here because cancelDownload already sent what 3.
        if (cancelled) {
            return;
        }

        if (!failed) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.arg1 = position;
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.arg1 = position;
            handler.sendMessage(msg);
        }
    }

    public void cancelDownload() {
        // The flag is set as well because the copy loop checks it between chunks.
        this.cancel(true);
        cancelled = true;
        TradeUtil.deleteFile(filePath);

        // 傳送空訊息以觸發下一個佇列項目的檢查
        handler.sendEmptyMessage(3);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
