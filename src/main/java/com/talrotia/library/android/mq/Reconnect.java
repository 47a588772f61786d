/*
 * Holds the user on a reconnect screen while the session is renewed and the network connection
 * comes back. onStart starts a timer that calls requestReconnect at once and then every 5 seconds.
 * Each call posts the user id and token to a reconnect URL. A short reply containing a colon is
 * split into the new session prefix and suffix, the timer is cancelled, and a polling thread
 * checks RequestUtils.isConnected every 5 seconds. When polling ends, the thread posts message 1
 * so the handler finishes the activity on the main thread. onStop and the dialog buttons call
 * stopReconnect to cancel the timer and interrupt the poller.
 */
package com.talrotia.library.android.mq;

import com.android.volley.VolleyError;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.RequestUtils;
import com.android.volley.Response;

import crypto.EncryptionKeyLoader;

import app.resources.ResourceIds;
import app.resources.StringIds;

import java.util.Timer;
import java.util.TimerTask;

public class Reconnect extends Activity{

    private Timer timer;
    /**
     * Keeps a second polling thread from starting when several timer requests answer; onStart
     * resets it.
     */
    private boolean reconnecting = false;

    /**
     * The no-argument Handler binds to the thread that creates the activity, so finish and dialog
     * calls run there even when a message is sent from the polling thread. Code 0 shows the
     * failure dialog and code 1 closes the screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showReconnectFailedDialog();
                    break;
                case 1:
                    finish();
                    AppHelper.pendingRefresh = false;
                    break;
            }
        }
    };
    Thread reconnectThread;
    /**
     * Interrupting the poller while it sleeps makes it return without sending message 1; an
     * interrupt seen at the top of its loop instead breaks out and still sends 1.
     */
    private void stopReconnect() {
        if (null != timer) {
            timer.cancel();
        }
        if(reconnectThread != null) reconnectThread.interrupt();
        AppHelper.pendingRefresh = false;
    }

    private void requestReconnect() {
        if (AppHelper.hasNewsFeed) {
            stopReconnect();
            finish();
        }
		String params = "uid=" + AppHelper.altUserId + "&token=" + AppHelper.getAltToken();
		// The same uid/token parameters go to one of two reconnect URLs, chosen by the same
		// feature flag that ModuleManager uses.
		String url = AppHelper.isFeatureDisabled() ? AppHelper.getString2(StringIds.reconnectUrlAlt) : AppHelper.getString2(StringIds.reconnectUrl);
		RequestCommand.send4StringCommon(new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// Only replies shorter than 100 characters that contain a colon are accepted, and
				// the split is at the first colon: "ab:cd:e" gives prefix "ab" and suffix "cd:e".
				// Any other reply is ignored, and the timer simply tries again.
				if (result.length() < 100 && result.indexOf(":") >= 0) {
					LoginManager.setSessionPrefix(result.substring(0, result.indexOf(":")));
					LoginManager.setSessionSuffix(result.substring(result.indexOf(":") + 1));
					// The session values are stored before this check, so later replies still
					// refresh them but cannot start another poller.
					if (reconnecting) return;
					timer.cancel();
					reconnecting = true;
					// polls every 5 seconds until the connection is back
					reconnectThread = new Thread(){
						@Override
						public void run() {
							// The loop ends when hasNewsFeed becomes true, when a connection is
							// reported, or when the thread is interrupted, and it waits 5000 ms
							// between checks.
							while (!AppHelper.hasNewsFeed) {
								if(!this.isInterrupted()){
									if (RequestUtils.isConnected())
										break;
									try {
										Thread.sleep(5000);
									} catch (Exception e) {
										e.printStackTrace();
										return;
									}
								}else break;
							}
							// finish must run on the main thread, so the poller posts to the
							// handler instead of calling it directly.
							handler.sendEmptyMessage(1);
						}
					};
					reconnectThread.start();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}, url, params);
    }

    public void showExitDialog()    {
        // The dialog cannot be cancelled, so the user has to choose. Confirming stops
        // reconnecting, closes the screen and logs out, and the negative button only dismisses the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(getResources().getText(StringIds.exitDialogTitle)).setMessage(getResources().getText(StringIds.exitDialogMessage)).setCancelable(false).setPositiveButton(getResources().getText(StringIds.exitDialogConfirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopReconnect();
                finish();
				LoginManager.logout();
            }
        }).setNegativeButton(getResources().getText(StringIds.exitDialogCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    Intent launchIntent;
    public AlertDialog dialog;
    /**
     * The negative button hides the dialog, stops reconnecting and returns RESULT_CANCELED with
     * the launch intent as result data, so the caller can see that reconnecting was abandoned.
     */
    public void showReconnectFailedDialog()	{
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(getResources().getString(StringIds.reconnectFailedTitle)).setCancelable(false)
                .setNegativeButton(getResources().getString(StringIds.reconnectFailedCancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Reconnect.this.dialog.hide();
                                stopReconnect();
                                setResult(RESULT_CANCELED, launchIntent);
                                finish();
                            }
                        });
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.reconnectLayout);
        setFinishOnTouchOutside(false);
         launchIntent = getIntent();
        // The key loads on its own thread, but join blocks onCreate until it is done, so the key
        // is present before the disconnect and before onStart begins requests. If join is
        // interrupted, the exception is only printed and setup continues.
        Thread threadEncryptionKey = new Thread() {
            @Override
            public void run() {
                EncryptionKeyLoader.load();
            }
        };
        threadEncryptionKey.start();

        try {
            threadEncryptionKey.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        RequestUtils.disconnect();
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen can only close through the exit
        // dialog, a successful reconnect or the failure dialog.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        reconnecting = false;
        // A fresh Timer is made on every start because a cancelled Timer cannot be scheduled
        // again. Its first run is immediate (delay 0), and it then repeats every 5000 ms on the
        // timer's own thread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
            	requestReconnect();
            }
        }, 0, 5000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops both the timer and the poller; returning to it goes through
        // onStart, which restarts the requests from scratch.
        stopReconnect();
    }
}
