/*
 * Opens a titled list and puts nothing in it, so the screen shows only its title.
 */
package cn.com.galvevio.sinaweiqi.login;

import android.os.Bundle;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CUtils;

/** Member registration: nothing in the app says more of it than its title and back button. */
public class CRegMember extends CBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledList(CUtils.localString(R.string.BTN_REGISTER, "회원가입"));
	}
}
