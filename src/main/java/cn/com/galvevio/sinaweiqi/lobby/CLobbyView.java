/*
 * Shows the waiting users as nick-and-level rows in a titled list, and starts the root activity's
 * data update each time the screen resumes.
 */
package cn.com.galvevio.sinaweiqi.lobby;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CMyInfo;
import cn.com.galvevio.sinaweiqi.base.CUtils;
import cn.com.galvevio.sinaweiqi.network.Protocol;

/** The waiting room: the waiting users the users update last brought, loaded when shown. */
public class CLobbyView extends CBaseActivity {

	ArrayAdapter<String> _rows = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_rows = setTitledList(CUtils.localString(R.string.TIT_LOBBY, "대기실"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		COroBaduk.__getRootActivity().startUpdateData();
	}

	/**
	 * Changes the adapter, so it belongs on the main thread; the rows are only as fresh as the
	 * last USERS packet CNetwork stored.
	 */
	public void loadData() {
		_rows.clear();
		for (Protocol.TMODURec u : CMyInfo._waitUsers) {
			_rows.add(u.Nick + " " + CMyInfo.levelText(u.Level));
		}
	}
}
