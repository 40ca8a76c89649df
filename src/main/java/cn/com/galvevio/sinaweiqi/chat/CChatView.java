/*
 * Shows the waiting-room chat title with a back button to the previous screen and an empty string
 * list below it; no lines are added here.
 */
package cn.com.galvevio.sinaweiqi.chat;

import android.os.Bundle;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CUtils;

/** The waiting-room chat: nothing in the app says more of it than its title and back button. */
public class CChatView extends CBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledList(CUtils.localString(R.string.H_CHAT, "대기실대화"));
	}
}
