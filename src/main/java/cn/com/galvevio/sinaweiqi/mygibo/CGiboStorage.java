/*
 * Opens a titled list without adding rows, so nothing shows beneath the title.
 */
package cn.com.galvevio.sinaweiqi.mygibo;

import android.os.Bundle;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CUtils;

/** The user's own game records: nothing in the app says more of it than its title and back button. */
public class CGiboStorage extends CBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledList(CUtils.localString(R.string.H_MYGIBO, "내기보함"));
	}
}
