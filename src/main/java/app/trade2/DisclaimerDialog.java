/*
 * Shows a disclaimer dialog whose text is either downloaded, read from a previously saved local
 * file, or left as the layout's built-in title and trade text. The constructor inflates the views
 * and then calls loadOldVersion, which reads the stored version for the current language and
 * passes control to checkVersion. checkVersion picks a source by comparing that stored version
 * with the static newVersion. A download runs on a background thread and posts a marker string to
 * DisclaimerHandler, which calls showResult on the thread that built the dialog. showResult either
 * reads the local file or falls back to the default content, and the confirm button can persist a
 * do-not-remind flag.
 */
package app.trade2;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core2.LoginParams;
import app.log.AppFacade;
import app.log.DesEncryptor;
import app.log.Logger;
import app.login.AppConfig;

import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.mib.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DisclaimerDialog extends Dialog {

    private static final String TAG = "DisclaimerDialog";
    /**
     * File names are built from this prefix, a language tag and SUFFIX_TXT; the TC and SC tags are
     * later matched with contains() to pick preference keys.
     */
    private static final String DISCLAIMER_FILE = "disclaimer_";
    private static final String SUFFIX_TXT = ".txt";
    private static final String DISCLAIMER_EN = DISCLAIMER_FILE + "EN" + SUFFIX_TXT;
    private static final String DISCLAIMER_TC = DISCLAIMER_FILE + "TC" + SUFFIX_TXT;
    private static final String DISCLAIMER_SC = DISCLAIMER_FILE + "SC" + SUFFIX_TXT;
    /**
     * These four strings are result markers passed to showResult rather than displayed text;
     * timeOut is the marker for a successful download.
     */
    private static final String connectionFailure = "loadDisclaimerFail";
    private static final String readFileFailure = "readDisclaimerFileFailed";
    private static final String useLocalData = "readDisclaimerLocal";
    private static final String timeOut = "loadOk";
    public DisclaimerHandler handler;
    private View rootView;
    private String disclaimerName;
    private TextView downloadView, titleView, tradeView;
    private Button confirmButton;
    private LinearLayout showBox;
    private CheckBox showCheckBox;
    private RelativeLayout loadingLayout;
    public static int newVersion = -1;  // latest disclaimer version, -1 when unknown
    private int oldVersion; // version of the locally stored disclaimer
    private SharedPreferences etPrefs;
    public DisclaimerDialog(Context context) {
        super(context);
        handler = new DisclaimerHandler(this);
        // The layout is inflated from AppFacade's current activity rather than the dialog's own
        // context.
        rootView = LayoutInflater.from(AppFacade.getCurrentActivity()).inflate(R.layout.com_talrotia_trade_disclaimer, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = AppFacade.getScreenWidth();
        lp.height = AppFacade.getScreenDpi();
        dialogWindow.setAttributes(lp);
        // A ColorDrawable made with no argument has color 0, so the window background is
        // transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setCanceledOnTouchOutside(true);
        // initViews must run before loadOldVersion, because checkVersion can call showContentView
        // or showResult right away, and both touch these views.
        initViews();
        loadOldVersion();
    }

    /**
     * The result depends on both versions. Example: newVersion 3 and oldVersion 2 starts a
     * download. A newVersion of -1 shows the default content. Equal versions read the local file,
     * and a missing file falls back to the default content.
     */
    private void checkVersion(String disclaimerName){
        Logger.logDebug(TAG, "newVersion:"+newVersion+",oldVersion:"+oldVersion);
        if(newVersion != -1 && newVersion!= oldVersion){
            downloadDisclaimer(disclaimerName);
        } else {
            if(newVersion == -1){
                showContentView();
            } else {
                try {
                    readLocalFile(disclaimerName);
                } catch (FileNotFoundException e) {
                    showContentView();
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Sets keyPrefix before checkVersion runs, since every saved file name and preference key is
     * built as keyPrefix + "_" + something.
     */
    private void loadOldVersion(){
        etPrefs = AppFacade.getAppContext().getSharedPreferences("PrefsETradeEp", Context.MODE_PRIVATE);
        disclaimerName  = getDisclaimerFileName();
        keyPrefix = AppConfig.localeName;
        // TC and SC versions are stored under different AppConfig codes, and every other name,
        // such as disclaimer_EN.txt, uses languageCode. downloadDisclaimer writes to the same
        // three keys.
        if(disclaimerName.contains("TC")){
            oldVersion = etPrefs.getInt(keyPrefix + "_" + AppConfig.defaultTabCode, -1);
        } else if(disclaimerName.contains("SC")){
            oldVersion = etPrefs.getInt(keyPrefix + "_" + AppConfig.secondaryTabCode, -1);
        } else {
            oldVersion = etPrefs.getInt(keyPrefix + "_" + AppConfig.languageCode, -1);
        }
        checkVersion(disclaimerName);
    }

    private String keyPrefix;
    /**
     * Holds the view lookups and the confirm handler. The remind box starts hidden when
     * app.trade2.AppConfig.isRemindBoxEnabled is false; this is a different AppConfig from the
     * imported app.login one.
     */
    private void initViews(){
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.disclaimer_fullScreenLoading);
        showCheckBox = (CheckBox) rootView.findViewById(R.id.is_show);
        showBox = (LinearLayout) rootView.findViewById(R.id.isshow_box);
        if(!app.trade2.AppConfig.isRemindBoxEnabled){
            showBox.setVisibility(View.GONE);
        }
        titleView = (TextView) rootView.findViewById(R.id.disclaimer_title);
        AppFacade.setTextSize(titleView, 18f);
        tradeView = (TextView) rootView.findViewById(R.id.disclaimer_trade);
        AppFacade.setTextSize(tradeView, 18f);
        downloadView= (TextView) rootView.findViewById(R.id.disclaimer_download);
        AppFacade.setTextSize(rootView.findViewById(R.id.remind_anymore),16f);

        confirmButton = (Button) rootView.findViewById(R.id.disclaimer1_confirm);
        AppFacade.setTextSize(confirmButton,16f);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is only saved when the box is visible and checked. It is stored as 1 in
                // PrefAll under localeName + "isShow" + the login id passed through
                // DesEncryptor.encryptForUrl.
                if(showBox.getVisibility() == View.VISIBLE && showCheckBox.isChecked()){
                    String loginId = LoginParams.valueMap.get("loginId");
                    allPrefs = AppFacade.getAppContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
                    allPrefs.edit().putInt(AppConfig.localeName + "isShow"+DesEncryptor.encryptForUrl(loginId), 1).apply();
                }
                dismiss();
            }
        });
    }

    private int retryCount = 0;
    /**
     * 加载资源文件
     */
    private void downloadDisclaimer(final String disclaimerName) {
        // The URL is AppConfig.lastError followed by the file name, passed through
        // LoginManager.changeServerRegion.
        String disclaimerUrl = LoginManager.changeServerRegion(AppConfig.lastError + disclaimerName);
        Logger.logInfo(TAG, "download disclaimer file:" + disclaimerUrl);
        new Thread(){
            public void run() {
                // Starts as the failure marker and is only replaced with timeOut after a complete
                // HTTP 200 download.
                StringBuilder result = new StringBuilder(connectionFailure);
                retryCount = 0;
                // Makes at most three attempts. A non-200 response or an exception moves on to the
                // next attempt, and the loop exits early on the first success.
                while (retryCount < 3) {
                    retryCount++;
                    HttpURLConnection conn = null;
                    BufferedWriter bw = null;
                    try {
                        conn = (HttpURLConnection) new URL(disclaimerUrl).openConnection();
                        conn.setConnectTimeout(30000);
                        conn.setReadTimeout(60000);
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // Saves to a private app file named keyPrefix + "_" + disclaimerName,
                            // which is the same name that readLocalFile opens.
                            FileOutputStream outputStream = AppFacade.getCurrentActivity().openFileOutput(keyPrefix + "_" + disclaimerName, Context.MODE_PRIVATE);
                            bw = new BufferedWriter(new OutputStreamWriter(outputStream));
                            //write
                            InputStream is = conn.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                bw.write(line, 0, line.length());
                                bw.write("\n");
                            }
                            bw.flush();
                            // Records the downloaded version so a later dialog with the same
                            // newVersion reads the file instead of downloading again. A newVersion
                            // of -1 is stored as 0.
                            if(disclaimerName.contains("TC")){
                                etPrefs.edit().putInt(keyPrefix + "_" + AppConfig.defaultTabCode,
                                        newVersion==-1? 0:newVersion).apply();
                            } else if(disclaimerName.contains("SC")){
                                etPrefs.edit().putInt(keyPrefix + "_" + AppConfig.secondaryTabCode,
                                        newVersion==-1? 0:newVersion).apply();
                            } else {
                                etPrefs.edit().putInt(keyPrefix + "_" + AppConfig.languageCode,
                                        newVersion==-1? 0:newVersion).apply();
                            }
                            result.setLength(0);
                            result.append(timeOut);
                            break;
                        } else {
                            Logger.logInfo(TAG, "download disclaimer file fail for retCode:" + conn.getResponseCode());
                        }
                    } catch (Exception e) {
                        Logger.logDebug(TAG, "downLoad Exception!");
                        e.printStackTrace();
                    } finally {
                        // The connection and writer are closed after every attempt, including
                        // failed ones, so each retry opens fresh resources.
                        if (conn != null) {
                            conn.disconnect();
                        }
                        if (bw != null) {
                            try {
                                bw.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // After all attempts fail, a non-empty saved file from an earlier download is
                // still used; otherwise the read-failure marker leads to the default content.
                if(!result.toString().equals(timeOut)){
                    result.setLength(0);
                    try {
                        if(AppFacade.getCurrentActivity().openFileInput(keyPrefix + "_" + disclaimerName).available() != 0){
                            result.append(useLocalData);
                        }else {
                            result.append(readFileFailure);
                        }
                    } catch (FileNotFoundException e) {
                        result.append(readFileFailure);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The result is handed back through the handler so that showResult runs on the
                // handler's thread rather than on this worker thread.
                Message message = Message.obtain();
                message.obj = result.toString();
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Reads the saved file line by line, rejoining lines with newlines, and passes the text to
     * showResult. FileNotFoundException is rethrown so each caller can fall back to
     * showContentView. Any other exception appends readFileFailure to whatever text was already
     * read.
     */
    private void readLocalFile(final String disclaimerName) throws FileNotFoundException {
        StringBuilder sb= new StringBuilder();
        BufferedReader reader = null;
        try {
            FileInputStream fis = AppFacade.getCurrentActivity().openFileInput(keyPrefix + "_" + disclaimerName);
            reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        }catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            sb.append(readFileFailure);
            Logger.logDebug(TAG, "read File Exception!");
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        showResult(sb.toString());
    }

    /**
     * SC is checked before TC, so SC wins if both checks are true, and English is the fallback.
     */
    private String getDisclaimerFileName() {
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            return DISCLAIMER_SC;
        }else if (SettingHelper.checkLan(SettingHelper.TC)) {
            return DISCLAIMER_TC;
        } else {
            return DISCLAIMER_EN;
        }
    }

    /**
     * Holds the dialog through a WeakReference, so a download that finishes after the dialog has
     * been collected is dropped rather than keeping the dialog alive. The no-argument Handler
     * binds to the Looper of the constructing thread.
     */
    private static class DisclaimerHandler extends Handler {
        private final WeakReference<DisclaimerDialog> weakReference;

        private DisclaimerHandler( DisclaimerDialog dialog) {
            super();
            weakReference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            DisclaimerDialog disclaimerDialog = weakReference.get();
            if (disclaimerDialog != null) {
                disclaimerDialog.showResult((String)msg.obj);
            }
        }
    }

    /**
     * Marker strings choose an action, and any other string is shown as disclaimer text. The
     * useLocalData and timeOut markers come back here through readLocalFile carrying the file
     * contents, which normally match no marker and so reach the display branch.
     */
    private void showResult(String result) {
        if(result.equals(connectionFailure) || result.equals(readFileFailure)){
            showContentView();
        } else if(result.equals(useLocalData) || result.equals(timeOut)){
            try {
                readLocalFile(disclaimerName);
            } catch (FileNotFoundException e) {
                showContentView();
            }
        } else {
            // Downloaded text replaces the built-in title and trade views, and the confirm button
            // is enabled only after some content is shown.
            titleView.setVisibility(View.GONE);
            tradeView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            downloadView.setText(result);
            downloadView.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Shows the layout's built-in disclaimer views; this is the fallback for a failed download, an
     * unknown version, or a missing file.
     */
    private void showContentView() {
        titleView.setVisibility(View.VISIBLE);
        tradeView.setVisibility(View.VISIBLE);
        downloadView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        confirmButton.setEnabled(true);
    }

    SharedPreferences allPrefs;
    /**
     * Overrides the initial visibility that initViews sets from app.trade2.AppConfig.isRemindBoxEnabled.
     */
    public void setShowBoxVisible(boolean visibility){
        if(visibility){
            showBox.setVisibility(View.VISIBLE);
        } else {
            showBox.setVisibility(View.GONE);
        }
    }
}
