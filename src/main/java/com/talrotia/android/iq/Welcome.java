/*
 * Launch screen that handles the notification permission on Android 13 and later, then runs
 * startMainFlow. That flow applies the language, builds the view, starts loading settings, login
 * images and the support hotline, registers the trade menu, and hands this activity to MainHelper
 * as a callback. Loading progress then arrives through setPosition as a bit mask; once all three
 * bits are set, the screen opens MainActivity and finishes. onShow, onHide and onProgress toggle
 * and move the retry bar, whose button asks MainHelper to refresh again. Pressing back ends the
 * whole process.
 */
package com.talrotia.android.iq;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.core2.StartUpPrefs;
import app.core2.SysSettings;
import app.core2.UpdateChecker;

import app.log.AppFacade;
import app.log.LocaleContextWrapper;
import app.log.Logger;

import app.callback.PositionListener;
import app.callback.ProgressCallback;

import app.image.DefaultImageConfig;

import app.login.AppConfig;
import app.login.PermissionHelper;

import app.tfa.TfaRequests;

import app.trade2.TradeMainFragment;
import app.trade2.TradeUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.utilities.MenuStruct;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends FragmentActivity implements ProgressCallback, PositionListener {
	/**
	 * Static; set only when setPosition sees all three bits, and never reset in this class.
	 */
	public static boolean mainLaunched;
	private ProgressBar progressBar;
	private LinearLayout retryLayout;
	/**
	 * Preference key that counts how many times the rationale dialog has been shown.
	 */
	private String permissionCountKey="RequestPermissionCount";

    private static void loadPasswordRules() {
        // Maps the two password setting codes and passes them to SysSettings.fetchSettings; it
        // runs on the worker thread that startPasswordRulesLoad starts.
        final Map<String, String> data = new HashMap<>();
        data.put(SysSettings.SettingKey.PASSWORD_MIN_LENGTH.getCode(), "\"\"");
        data.put(SysSettings.SettingKey.PASSWORD_COMPLEXITY.getCode(), "\"\"");
        SysSettings.fetchSettings(data);
    }

    private void runMigrationIfNeeded() {
        // The completed flag is written only after runNewsTopicMigration returns, so if it throws,
        // the flag stays unset and the migration runs again on the next launch.
        if (!StartUpPrefs.isNewsTopicMigrationCompleted(this)) {
            Logger.logInfo("Welcome", "ready to run News Topic Migration from 105 -> 205");
                NotificationUtils.runNewsTopicMigration();

            StartUpPrefs.setNewsTopicMigrationCompleted(this, true);
        }
        else {
            Logger.logInfo("Welcome", "no need to run News Topic Migration");
        }
    }

    private void loadLoginImages() {
		ImageLoader loader = ImageLoader.getInstance();
		DisplayImageOptions options = DefaultImageConfig.createImageConfig();
		String path=AppConfig.symbol+"login_background.png";
		// An image is requested only when the disk cache has no file for its path; the null
		// listener means the result is cached, not shown.
		File file = loader.getDiskCache().get(path);
		if(!file.exists())
			loader.loadImage(path,options,null);
        path=AppConfig.symbol;
        // Picks Simplified Chinese, Traditional Chinese, or else English; for example, with the TC
        // setting the path ends in login_banner_TC.png.
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            path+="login_banner_SC.png";
        } else if (SettingHelper.checkLan(SettingHelper.TC)) {
            path+="login_banner_TC.png";
        } else {
            path+="login_banner_EN.png";
        }
		file = loader.getDiskCache().get(path);
		if(!file.exists())
			loader.loadImage(path,options,null);
	}

	private void fetchCsHotline() {
	    final String tag = "Welcome";
        // No error listener is passed, so a failed request leaves the stored hotline as it was.
        TfaRequests.getCsPhoneNumber(new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Logger.logDebug(tag, "CSPhone Response = " + result);
                // Invalid JSON or a missing cs_hotline key is printed and leaves
                // AppConfig.pendingMessage unchanged.
                try {
                    JSONObject jo = new JSONObject(result);
                    AppConfig.pendingMessage = jo.getString("cs_hotline");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, AppConfig.localeName);
    }

    // Loads the password rules on a background thread
    private void startPasswordRulesLoad() {
        new Thread(() -> {
            loadPasswordRules();
        }).start();
    }

    private void showVersion() {
        TransTextView tvVersion = (TransTextView) findViewById(R.id.version);
        // On NameNotFoundException the version view keeps the text from its layout.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            StringBuilder sb=new StringBuilder();
            sb.append(AppFacade.getFormattedString(R.string.version));
            sb.append("  ");
            sb.append(pi.versionName);
            tvVersion.setText(sb.toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        progressBar = findViewById(R.id.progressBar1);
        progressBar.setProgress(0);
        retryLayout = findViewById(R.id.retry_Layout);
        TransTextView retry = findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry asks MainHelper to reload and passes this activity, so results come back
                // through the callbacks below.
                MainHelper.refreshDataAsync(Welcome.this);
            }
        });
    }

    private void startMainFlow() {
        // The language is set before setContentView so that the inflated text uses it.
        SettingHelper.initLan(getApplicationContext());
        setContentView(R.layout.welcome);
        initViews();
        showVersion();
        fetchCsHotline();
        loadLoginImages();

        startPasswordRulesLoad();
        SysSettings.loadSavedSettings();

        MainHelper.setTabPage("UA-XXXXXXXX-X");
        MainHelper.logWelcomeEvent();
        // Registers this activity for both MainHelper callbacks; setPosition and the retry methods
        // need initViews to have set progressBar and retryLayout first.
        MainHelper.setOnCallback(this);
        MainHelper.setCallback(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Adds the trade tab to the home menu, with its icon, its title and the strings for its
        // four sub-items.
        SettingHelper.registerHomeMenu(new TradeMainFragment(), new MenuStruct(R.drawable.com_talrotia_trade_icon,
                R.string.com_talrotia_trade, new int[] { R.string.trade_place_order, R.string.trade_order_book,
                R.string.trade_trade_portfolio, R.string.trade_trade_history }, true));

        TradeUtil.initUatFlag();
        TradeUtil.requestSpreadTables();

        MainHelper.checkPackageAndLaunch(this, BlankActivity.class);

        // runs the news topic migration after a short delay
        scheduleMigration();
    }

    private void scheduleMigration() {
        final Welcome context = this;
        // Posted on the main looper, so the migration runs on the UI thread 300 ms later.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            context.runMigrationIfNeeded();
        }, 300);
    }

	@Override
	public void setPosition(final int position) {
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
                // Counts the set bits among the low three bits of position; for example, position
                // 5 (binary 101) gives process 2 and position 7 gives 3. Higher bits are ignored.
                int process = 0; int check = 0x1;
                for(int i = 0; i < 3;i ++) {
                    if((position & check) > 0){
                        process+=1;
                    }
                    check = check<<1;
                }
				if(process < 0 || process > 3) return;
				progressBar.setProgress(process);
				// When all three parts are done, it starts MainActivity, passes on the Message
				// extra, and finishes this screen.
				if(process == 3) {
					mainLaunched = true;
					MainHelper.initSettings(Welcome.this);
					Intent mainIntent = new Intent(Welcome.this, MainActivity.class);
					mainIntent.putExtra("Message", getIntent().getStringExtra("Message"));
					startActivity(mainIntent);
					// Set before finish and before the version check that follows.
					UpdateChecker.checking = true;

					finish();
					UpdateChecker.checkVersion();
					MainHelper.resetQuote();
					MainHelper.setAutoRefresh(false);
				}
			}
		});
	}

	@Override
	public void onShow() {
		// Posting to the view lets these callbacks be called from any thread, because the change
		// itself runs on the UI thread.
		retryLayout.post(new Runnable() {

			@Override
			public void run() {
				retryLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onHide() {
		retryLayout.post(new Runnable() {

			@Override
			public void run() {
				retryLayout.setVisibility(View.GONE);

			}
		});
	}

	@Override
	public void onProgress(final int margin) {
		retryLayout.post(new Runnable() {

			@Override
			public void run() {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)retryLayout.getLayoutParams();
				params.bottomMargin = margin;

			}
		});
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the saved locale so resources load in the chosen language
		// from the start.
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingHelper.getLocale()));
	}

	/**
	 * Back ends the whole process, not just this activity.
	 */
	@Override
	public void onBackPressed() {
		((MyApplication)getApplication()).killApp();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // Notification extras are passed to MainHelper before any permission handling.
            MainHelper.handleFcmBundle(intent.getExtras());
        }

        int count = AppHelper.getAppPrefs().getInt(permissionCountKey,0);
        // The runtime notification permission exists only from API 33 (TIRAMISU), so earlier
        // versions go straight to the main flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(PermissionHelper.isPermissionGranted(this, PermissionHelper.notificationPermission)){
                startMainFlow();
            } else if(shouldShowRequestPermissionRationale(PermissionHelper.notificationPermission)){
                // The dialog is shown at most four times: counts 0 to 3 show it and store count+1,
                // and from 4 on the flow starts without asking.
                if(count < 4){
                    AppHelper.getAppPrefs().edit().putInt(permissionCountKey, count + 1).apply();
                    // Accepting requests the permission with code 1; declining starts the main
                    // flow directly.
                    PermissionHelper.showPermissionDialog(this, AppFacade.getFormattedString(R.string.permission_notification_msg),
                            (dialogInterface, i) -> requestPermissions(new String[]{PermissionHelper.notificationPermission}, 1),
                            (dialogInterface, i) -> startMainFlow());
                } else {
                    startMainFlow();
                }
            } else {
                // When no rationale is called for, such as on the first ask or after a permanent
                // denial, the permission is requested at once.
                requestPermissions(new String[]{PermissionHelper.notificationPermission}, 1);
            }
        } else {
            startMainFlow();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == 99999) {
			boolean granted = true;
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}

			MainHelper.checkPackageAndLaunch(Welcome.this, BlankActivity.class);
		}
		// Both permission requests use code 1, and the main flow starts whether or not the
		// permission was granted.
		if(requestCode == 1){
			startMainFlow();
		}
	}
}
