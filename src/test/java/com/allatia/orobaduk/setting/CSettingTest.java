/*
 * Tests the settings screen opened from the home: what it shows from saved values, toggles
 * surviving a reopen, the auto-time picker round trip, the help and payment rows, CPayMsg's three
 * box kinds and the update prompt. Rows are read by building child views from the expandable
 * adapter. Row clicks go through flat list positions, which assume every group is expanded.
 */
package com.allatia.orobaduk.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.CTestBase;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CDBHandler;
import cn.com.galvevio.sinaweiqi.login.CLogin;

import com.allatia.orobaduk.common.CPayMsg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CSettingTest extends CTestBase {

	/**
	 * Flat positions count group headers: group 0's header is 0 and its six children are 1 to 6,
	 * so the auto-time row, child 5, sits at 6.
	 */
	static final int AUTOTIME_ROW = 6, PAYMENT_ROW = 10, HELP_ROW = 11;	// flat positions, all groups open

	/** Opens the settings through the home's settings button. */
	ActivityController<CSetting> open() {
		COroBaduk home = showHome();
		home.findViewById(R.id.hi_setting).performClick();
		return next(home, CSetting.class);
	}

	static ExpandableListView list(CSetting s) {
		return (ExpandableListView) s._list.getChildAt(0);
	}

	static View row(CSetting s, int group, int child) {
		ExpandableListView g = list(s);
		// Each call builds a new view from the adapter, so it shows the item state at that moment.
		return g.getExpandableListAdapter().getChildView(group, child, false, null, g);
	}

	@Test
	public void settingsShowTheSavedTogglesTheVersionAndTheAutoTime() throws Exception {
		start();
		// The value is saved before the screen opens, so onResume ticks the sound box.
		CDBHandler.getInstance().put(CSetting.eST.ST_SOUND.v(), "1");
		CSetting s = open().get();
		ExpandableListAdapter a = list(s).getExpandableListAdapter();
		assertEquals("설정 도구 About", a.getGroup(0) + " " + a.getGroup(1) + " " + a.getGroup(2));
		assertEquals(6, a.getChildrenCount(0));
		assertEquals("사운드", ((TextView) row(s, 0, 0).findViewById(R.id.csetting_left)).getText().toString());
		assertTrue(((CheckBox) row(s, 0, 0).findViewById(R.id.csetting_chk)).isChecked());
		assertFalse(((CheckBox) row(s, 0, 1).findViewById(R.id.csetting_chk)).isChecked());
		// The help row's title carries the installed version.
		assertEquals("About 바둑 (ver 1.0.0)", s._list._items.get(CSetting.eST.ST_HELP.v())._leftTitle);

		TextView time = (TextView) row(s, 0, 5).findViewById(R.id.csetting_right);
		assertEquals("3초", time.getText().toString());
		assertEquals(0xFF0000FF, time.getCurrentTextColor());
	}

	@Test
	public void togglesAreSavedAndShownSoNextTime() throws Exception {
		start();
		CSetting s = open().get();
		// Starting from all off, rows 0 to 4 are switched on and then row 1 is switched off again,
		// so the reopened screen shows 10111.
		for (int i = 0; i < 5; i++) {
			((CheckBox) row(s, 0, i).findViewById(R.id.csetting_chk)).performClick();
		}
		((CheckBox) row(s, 0, 1).findViewById(R.id.csetting_chk)).performClick();

		CSetting again = open().get();
		String shown = "";
		for (int i = 0; i < 5; i++) {
			shown += ((CheckBox) row(again, 0, i).findViewById(R.id.csetting_chk)).isChecked() ? "1" : "0";
		}
		assertEquals("10111", shown);
	}

	@Test
	public void autoTimeRowPicksANewTime() throws Exception {
		start();
		ActivityController<CSetting> settings = open();
		CSetting s = settings.get();
		list(s).performItemClick(null, AUTOTIME_ROW, 0);
		ActivityController<CAutoTimeView> asked = next(s, CAutoTimeView.class);
		CAutoTimeView picker = asked.get();
		assertEquals("환경설정", picker._titleBar._leftBtn.getText().toString());
		ListView times = (ListView) picker._list.getChildAt(0);
		// Position 2 is selected because the saved time is 3 s.
		assertTrue(((CAutoTimeViewList.ListItem) times.getItemAtPosition(2))._bSel);

		// Picking position 4 returns 5 s and closes the picker with RESULT_OK.
		times.performItemClick(times.getAdapter().getView(4, null, times), 4, 4);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The result is handed back by hand, and then a pause and resume make onResume redraw the
		// row.
		shadowOf(s).receiveResult(asked.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		settings.pause().resume();
		assertEquals("5초", ((TextView) row(s, 0, 5).findViewById(R.id.csetting_right)).getText().toString());

		// Opened with no extra, the picker also marks position 2.
		CAutoTimeView plain = Robolectric.buildActivity(CAutoTimeView.class).setup().get();
		assertTrue(((CAutoTimeViewList.ListItem) ((ListView) plain._list.getChildAt(0)).getItemAtPosition(2))._bSel);
	}

	@Test
	public void helpRowOpensTheGuide() {
		start();
		CSetting s = open().get();
		list(s).performItemClick(null, HELP_ROW, 0);
		CHelpView help = next(s, CHelpView.class).get();
		assertEquals("file:///android_asset/guide.html", shadowOf(help._web).getLastLoadedUrl());
	}

	@Test
	public void memberPaymentEndsInTheStoresRefusal() throws Exception {
		start();
		CSetting s = open().get();
		list(s).performItemClick(null, PAYMENT_ROW, 0);
		AlertDialog ask = box(null);
		assertEquals("유료회원 결제를 하시겠습니까?", message(ask));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The store refuses the purchase here, and its error appears in a second box.
		idleFor(600);
		assertTrue(message(box(ask)).startsWith("Error: Error purchasing"));
	}

	@Test
	public void messageBoxKinds() throws Exception {
		start();
		// MBS_NONE shows its text as a toast instead of a dialog.
		new CPayMsg(CPayMsg.MBS_NONE, 0, "알림").show();
		idleFor(0);
		assertEquals("알림", ShadowToast.getTextOfLatestToast());

		new CPayMsg(CPayMsg.MBS_OK, 0, "확인하세요").show();
		AlertDialog ok = box(null);
		assertEquals("확인하세요", message(ok));
		assertEquals("확인", ok.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// MBS_OK has only the confirm button.
		assertFalse(ok.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

		final int[] picked = {0};
		new CPayMsg(CPayMsg.MBS_OKCANCEL, 0, "고르세요") {
			@Override public void onSelect(int idx) { picked[0] = idx; }
		}.show();
		AlertDialog both = box(ok);
		assertEquals("취소", both.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Left unanswered for 8 s, the OK/cancel box closes itself and reports choice 2.
		idleFor(8000);
		assertEquals(2, picked[0]);
		assertFalse(both.isShowing());
	}

	@Test
	public void loginScreenAsksToUpdateOnlyForANewerVersion() throws Exception {
		CLogin login = start();
		// First the server reports 1.0.0, equal to the installed version, and no box follows the
		// return to login. Then it reports 1.0.10, whose third part, 10, beats 0.
		for (String version : new String[] {"1.0.0", "1.0.10"}) {
			_server._version = version;
			login.findViewById(R.id.btn_guest).performClick();
			idleUntil(login::isFinishing);
			COroBaduk home = showHome();
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			home.onReConnect();
			login = next(home, CLogin.class).get();
			idleFor(0);
			// Only for the equal version must no new box appear.
			if (version.equals("1.0.0"))	assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		}
		AlertDialog ask = box(null);
		assertEquals("새 버전이 나왔습니다. 업데이트 하시겠습니까?", message(ask));
		// Confirming opens the store with an ACTION_VIEW intent.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		Intent store = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
	}
}
