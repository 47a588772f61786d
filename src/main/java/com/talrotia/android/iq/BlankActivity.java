/*
 * Activity that shows the activity_blank layout and reads the "package" extra from its launch
 * intent; Welcome hands this class to MainHelper.checkPackageAndLaunch.
 */
package com.talrotia.android.iq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ettrade.ssplus.android.mib.R;

public class BlankActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_blank);

		Intent intent = getIntent();
		String presetPackageName = intent.getStringExtra("package");
	}
	

		
}
