/*
 * Runs the settings screen and gives the rest of the app static access to the same values. Each
 * checkbox change writes "1" or "0" straight to CDBHandler under the enum constant's name, and
 * onResume reads the values back, so the database is the only store and the list mirrors it. The
 * auto-time row goes through CAutoTimeView with startActivityForResult, and the chosen seconds
 * come back in onActivityResult. updateApp compares the version the server reported with the
 * installed one before it offers the store page.
 */
package com.allatia.orobaduk.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CDBHandler;
import cn.com.galvevio.sinaweiqi.base.CUtils;
import cn.com.galvevio.sinaweiqi.login.CLogin;

import com.allatia.orobaduk.common.CPayMsg;

/**
 * The settings screen, and the settings as the rest of the app reads them. Each toggle is saved
 * in the local database under its key as it changes.
 */
public class CSetting extends CBaseActivity {

	/**
	 * Row keys. v() gives the constant's own name, so ST_SOUND is stored under "ST_SOUND".
	 */
	public enum eST {
		ST_NONE, ST_SOUND, ST_INVITE, ST_DEAGUKSAV, ST_WATCHSAV, ST_ANALYSISPUTBTN, ST_AUTOTIME,
		ST_SEARCH, ST_USERINFO, ST_HELP;

		/** The setting's key, in the local database and in intent extras. */
		public String v() { return name(); }
	}

	public enum eLog { LOG_D, LOG_E }

	/**
	 * The seconds used when no auto time has been saved or the picker returns none.
	 */
	public static final int ST_AUTOTIME_DEFAULT = 3;
	/**
	 * Request code that ties onActivityResult to the auto-time picker.
	 */
	static final int REQ_AUTOTIME = 1;

	/** A developer's switch: CLogin then opens its test server. */
	public static boolean _isTest = false;

	CSettingList _list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledContent(R.layout.csetting, CUtils.localString(R.string.H_SETTING, "환경설정"));

		_list = (CSettingList) findViewById(R.id.csettinglist);
		_list.setVer(appVersion(this));
		_list.checkedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton box, boolean isChecked) {
				// Each box carries its row item as its tag, and the item's flag is kept in step
				// with the box before the value is saved.
				CSettingList.ListItem itm = (CSettingList.ListItem) box.getTag();
				itm._bChk = isChecked;
				CDBHandler.getInstance().put(itm._eKey.v(), isChecked ? "1" : "0");
			}
		});
		_list.setChildClickListListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				_list.onChildClick(parent, v, groupPosition, childPosition, id);
				// The list's own handler runs first so that getSelectItemKey reports the row just
				// clicked.
				onRow(_list.getSelectItemKey());
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ticks every toggle from the saved settings and redraws the rows, the auto time with them.
		for (CSettingList.ListItem itm : _list._items.values()) {
			if (itm._bEnable_chk)	_list.setListChk(itm._eKey, isOn(itm._eKey));
		}
	}

	void onRow(eST key) {
		switch (key) {
		case ST_AUTOTIME: {
			Intent i = new Intent(this, CAutoTimeView.class);
			// The current seconds go along so the picker can mark them as selected.
			i.putExtra(eST.ST_AUTOTIME.v(), getAutoTime());
			startActivityForResult(i, REQ_AUTOTIME);
			break;
		}
		case ST_HELP:
			startActivity(new Intent(this, CHelpView.class));
			break;
		case ST_USERINFO:
			new CPayMsg(this, CPayMsg.MBS_OKCANCEL, CUtils.localString(R.string.MSG_PAYMENT, "유료회원 결제를 하시겠습니까?")).show();
			break;
		default:
			// toggles change through their boxes; the search row names no screen here
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or any other request leaves the saved time as it was.
		if (requestCode == REQ_AUTOTIME && resultCode == RESULT_OK) {
			int sec = data.getIntExtra(eST.ST_AUTOTIME.v(), ST_AUTOTIME_DEFAULT);
			CDBHandler.getInstance().put(eST.ST_AUTOTIME.v(), Integer.toString(sec));
		}
	}

	public static boolean isOn(eST key) {
		// A missing key reads as "0", and any stored value other than exactly "1" counts as off.
		return "1".equals(CDBHandler.getInstance().get(key.v(), "0"));
	}

	public static int getAutoTime() {
		// With nothing stored, the default string "3" is parsed, giving 3.
		return Integer.parseInt(CDBHandler.getInstance().get(eST.ST_AUTOTIME.v(), Integer.toString(ST_AUTOTIME_DEFAULT)));
	}

	public static boolean isTest() {
		return _isTest;
	}

	public static void log(eLog kind, String tag, String msg) {
		if (kind == eLog.LOG_E)	Log.e(tag, msg);
		else					Log.d(tag, msg);
	}

	static String appVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// isNewer splits an empty name into one part that reads as 0.
			return "";
		}
	}

	/** When the DB server has reported a newer version than this one, asks the user to update. */
	public static void updateApp() {
		// The top activity supplies both the package name for the store link and the context that
		// starts it.
		final CBaseActivity act = COroBaduk.__getTopAct();
		// With equal versions, such as "1.0.0" against "1.0.0", no box is shown.
		if (!isNewer(CLogin._chkVerData, appVersion(act)))	return;
		new CPayMsg(CPayMsg.MBS_OKCANCEL, 0, CUtils.localString(R.string.MSG_NEW_VERSION, "새 버전이 나왔습니다. 업데이트 하시겠습니까?")) {
			@Override public void onSelect(int idx) {
				// Index 1 is the confirming choice; any other answer only closes the box.
				if (idx == 1) {
					act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName())));
				}
			}
		}.show();
	}

	/** Compares dotted versions part by part; a missing or unreadable part counts as 0. */
	static boolean isNewer(String ver, String current) {
		String[] a = ver.split("\\.");
		String[] b = current.split("\\.");
		// Parts are compared as numbers, not as text. "1.0.10" against "1.0.9" reaches 10 > 9 and
		// counts as newer, and "1.2" equals "1.2.0" because the missing third part counts as 0.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = (i < a.length) ? number(a[i]) : 0;
			int y = (i < b.length) ? number(b[i]) : 0;
			if (x != y)	return x > y;
		}
		// When every part is equal, the version is not newer.
		return false;
	}

	static int number(String s) {
		try {
			// Whitespace around a part is ignored, so " 3" gives 3, while "3b" gives 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
