/*
 * Opens a titled list and adds no rows to it, so only the title shows above an empty list.
 */
package cn.com.galvevio.sinaweiqi.gibo;

import android.os.Bundle;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CUtils;

/** Game records to replay: nothing in the app says more of it than its title and back button. */
public class CGiboCategory extends CBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledList(CUtils.localString(R.string.H_GIBO, "기보감상"));
	}
}
