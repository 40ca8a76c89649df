/*
 * Checks the app's start and exit paths: the home's labels and buttons behind the login screen,
 * closing the app from login or from the home, and single mode. Each test begins with start(),
 * which leaves the home under the login screen. _home is the controller used to move the home
 * through its lifecycle.
 */
package cn.com.galvevio.sinaweiqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.galvevio.sinaweiqi.base.CDBHandler;
import cn.com.galvevio.sinaweiqi.base.CSoundMgr;
import cn.com.galvevio.sinaweiqi.billing.CIABMgr;
import cn.com.galvevio.sinaweiqi.control.CTitleBar;
import cn.com.galvevio.sinaweiqi.login.CLogin;
import cn.com.galvevio.sinaweiqi.network.CNetwork;

import org.junit.Test;

public class CStartTest extends CTestBase {

	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void startShowsTheHomeThenTheIntroThenTheLoginScreen() {
		CLogin login = start();
		COroBaduk home = _home.get();
		String[] labels = {"대국실", "대기실", "대기실대화", "생중계", "바둑뉴스", "내기보함", "기보감상", "바둑교실", "환경설정"};
		for (int i = 0; i < 9; i++) {
			assertEquals(labels[i], text(home, MENU_LABELS[i]));
			// In each label's parent, the button is child 0.
			assertTrue(((ViewGroup) home.findViewById(MENU_LABELS[i]).getParent()).getChildAt(0) instanceof Button);
		}
		assertEquals("방만들기", text(home, R.id.h_makeroom));
		assertEquals("자동대국", text(home, R.id.h_autoDaeguk));
		assertTrue(home.findViewById(R.id.name).isShown() && home.findViewById(R.id.state).isShown());

		assertEquals("로그인", bar(login)._title.getText().toString());
		assertTrue(login.findViewById(R.id.uid).isShown() && login.findViewById(R.id.upwd).isShown());
		assertEquals("로그인 게스트 싱글모드 회원가입", text(login, R.id.btn_login) + " " + text(login, R.id.btn_guest)
				+ " " + text(login, R.id.btn_single) + " " + text(login, R.id.btn_register));
	}

	@Test
	public void backOnTheLoginScreenClosesTheApp() {
		CLogin login = start();
		login.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(login.isFinishing());
		// Back on the login screen marks the whole app as exiting, so the home finishes the next
		// time it starts.
		assertEquals(COroBaduk.SYS_EXIT, _home.get()._sysState);
		_home.pause().stop().start();
		assertTrue(_home.get().isFinishing());
	}

	@Test
	public void backOnTheHomeFinishesItAndReleasesEverything() throws Exception {
		COroBaduk home = login(start(), "kim", "pw1");
		// The references are taken first, because the checks after destroy read these same
		// objects.
		SQLiteDatabase db = CDBHandler.getInstance().getWritableDatabase();
		CSoundMgr sound = CSoundMgr.getInstance();
		CIABMgr billing = CIABMgr.getInstance();
		assertTrue(CNetwork.getInstance().isConnected());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(home.isFinishing());
		// Destroying the home is what releases the connection, the database, the sound pool and
		// the billing helper.
		_home.pause().stop().destroy();
		assertFalse(CNetwork.getInstance().isConnected());
		assertFalse(db.isOpen());
		assertNull(sound._pool);
		assertNull(billing._helper);
	}

	@Test
	public void singleModeLeavesOnlyTheOfflineButtons() {
		CLogin login = start();
		login.findViewById(R.id.btn_single).performClick();
		assertTrue(login.isFinishing());
		COroBaduk home = showHome();

		CTitleBar bar = bar(home);
		assertEquals("싱글모드", bar._title.getText().toString());
		// Single mode shows its title in the same orange as the disconnected title.
		assertEquals(Color.rgb(255, 127, 39), bar._title.getCurrentTextColor());
		// The five online-only buttons are disabled and show their pressed images.
		int[] off = {R.id.hi_games, R.id.hi_lobby, R.id.hi_chat, R.id.hi_live, R.id.hi_setting};
		int[] look = {R.drawable.h_games_press, R.drawable.h_lobby_press, R.drawable.h_chat_press, R.drawable.h_live_press, R.drawable.h_setting_press};
		for (int i = 0; i < off.length; i++) {
			assertFalse(home.findViewById(off[i]).isEnabled());
			assertEquals(look[i], shadowOf(home.findViewById(off[i]).getBackground()).getCreatedFromResId());
		}
		// Single mode has no server move, and its right button goes back to login.
		assertEquals(View.GONE, bar._leftBtn.getVisibility());
		bar._rightBtn.performClick();
		next(home, CLogin.class);
	}
}
