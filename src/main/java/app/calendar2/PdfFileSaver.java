/*
 * Writes a PDF byte array to a file on a background thread and then tells a Handler where the file
 * is. execute takes the bytes as its first argument and a file name without extension as its
 * second. doInBackground builds the path and writes the bytes. onPostExecute then sends the path
 * in a Message bundle under "filePath", with what set to 0.
 */
package app.calendar2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.trade2.TradeUtil;

/**
 * @desp: 将文件的bytes写入到文件中
 */
public class PdfFileSaver extends AsyncTask<Object, Void, Void> {
    private String filePath;
    private Context context;
    private int messageWhat = 0;
    private Handler handler;

    public PdfFileSaver(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Object... params) {//0-fileComContent;1-fileName
        // 获得文件存储目录
        String externalPath = TradeUtil.getStoragePath(1, context);
        // Example: a storage path of /s and a name of report give /s/MQ3/pdf/report.pdf.
        String filePathSeed = externalPath + "/MQ3/pdf/";
        TradeUtil.createDirectory(filePathSeed, context);
        byte[] fileComContent = (byte[]) params[0];
        filePath = filePathSeed + params[1] + ".pdf";
        FileOutputStream outputStream = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates, so an existing file with the same name is overwritten.
            outputStream = new FileOutputStream(file);
            outputStream.write(fileComContent);
        } catch (Exception e) {
            // Failures are only printed; onPostExecute still runs and sends the path.
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        super.onPostExecute(result);
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        message.setData(bundle);
        message.what = messageWhat;
        // Runs on the main thread after doInBackground, so the handler receives the path even when
        // the write failed.
        handler.sendMessage(message);
    }

}
