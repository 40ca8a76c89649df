/*
 * Shows the intro layout, then after SHOW_MS milliseconds starts the login screen and finishes
 * itself, so going back does not return here.
 */
package cn.com.galvevio.sinaweiqi.login;

import android.content.Intent;
import android.os.Bundle;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.R;

/** Shown over the home at start for SHOW_MS, then gives way to the login screen. */
public class CIntro extends CBaseActivity {

	static final int SHOW_MS = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		COroBaduk.__gHandler.postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(CIntro.this, CLogin.class));
				finish();
			}
		}, SHOW_MS);
	}
}
