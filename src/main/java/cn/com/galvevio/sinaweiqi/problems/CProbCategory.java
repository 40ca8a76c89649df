/*
 * Opens a titled list with no rows added, so the screen holds just its title.
 */
package cn.com.galvevio.sinaweiqi.problems;

import android.os.Bundle;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CUtils;

/** Go lessons and problems: nothing in the app says more of it than its title and back button. */
public class CProbCategory extends CBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledList(CUtils.localString(R.string.H_PROBLEMS, "바둑교실"));
	}
}
