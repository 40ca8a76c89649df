/*
 * Tests the login screen against CStubServer accounts: member, guest, refused and suspended
 * logins, choosing a level, an unreachable game server, the work that starts after login, logout,
 * a dropped connection, and the mapping of database codes and level choices. Most tests submit
 * through the form and then wait for the login screen to finish or for the next message box.
 * dbCodesAndLevelChoices instead calls netdb_handleUI and choiceLevel directly, on a screen that
 * has already failed once.
 */
package cn.com.galvevio.sinaweiqi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.CTestBase;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CMyInfo;
import cn.com.galvevio.sinaweiqi.control.CTitleBar;
import cn.com.galvevio.sinaweiqi.network.CNetwork;
import cn.com.galvevio.sinaweiqi.servers.CServerSelector;

import com.allatia.orobaduk.billing.util.IabHelper;
import com.allatia.orobaduk.billing.util.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CLoginTest extends CTestBase {

	static final String INVALID_ID = "아이디가 올바르지 않습니다.", INVALID_PWD = "비밀번호가 올바르지 않습니다.";

	@Test
	public void memberLoginShowsTheUserOnTheHomeAndIsRemembered() throws Exception {
		CLogin login = start();
		submit(login, "kim", "pw1");
		// Right after submitting, before the looper runs, the busy dialog is the latest dialog.
		ProgressDialog busy = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("로그인 중...", shadowOf(busy).getMessage().toString());
		idleUntil(login::isFinishing);
		assertFalse(busy.isShowing());

		COroBaduk home = showHome();
		assertEquals("김기사 3단", text(home, R.id.name));
		assertEquals("대기중", text(home, R.id.state));
		CTitleBar bar = bar(home);
		assertEquals("바둑서버 1", bar._title.getText().toString());
		assertEquals(Color.WHITE, bar._title.getCurrentTextColor());
		assertEquals("로그아웃", bar._rightBtn.getText().toString());
		assertEquals("서버이동", bar._leftBtn.getText().toString());
		assertTrue(bar._leftBtn.isShown());

		// A new login screen is filled in with the last successful id and password.
		CLogin again = Robolectric.buildActivity(CLogin.class).setup().get();
		assertEquals("kim", text(again, R.id.uid));
		assertEquals("pw1", text(again, R.id.upwd));
	}

	@Test
	public void guestLoginShowsTheGuestServerTitle() throws Exception {
		CLogin login = start();
		login.findViewById(R.id.btn_guest).performClick();
		idleUntil(login::isFinishing);
		assertEquals("손님서버 1", bar(showHome())._title.getText().toString());
	}

	@Test
	public void badInputAndRefusedLoginsShowTheirMessageAndLogNobodyIn() throws Exception {
		CLogin login = start();
		// The id field keeps at most ten characters, so an eleven-character text is cut to its
		// first ten.
		type(login, R.id.uid, "abcdefghij");
		type(login, R.id.uid, "abcdefghijk");
		assertEquals("abcdefghij", text(login, R.id.uid));

		// Empty fields, an unknown id, a wrong password, a suspended account and a six-character
		// Korean password each give their own message. None of them logs in or leaves the busy
		// indicator on.
		String[][] cases = {
			{"", "pw1", "아이디 및 비밀번호를 입력하세요."}, {"kim", "", "아이디 및 비밀번호를 입력하세요."},
			{"nobody", "pw1", INVALID_ID}, {"kim", "wrong", INVALID_PWD},
			{"choi", "pw4", "해당 아이디는 이용정지 상태입니다."}, {"kim", "가나다라마바", INVALID_PWD}};
		AlertDialog last = null;
		for (String[] c : cases) {
			submit(login, c[0], c[1]);
			last = box(last);
			assertEquals(c[2], message(last));
			// Each box is closed before the next attempt, so only the new one is showing.
			last.dismiss();
			assertFalse(COroBaduk.__isnipp() || CMyInfo.didIdentified() || login.isFinishing());
		}
		// After the failed attempts the password field is empty.
		assertEquals("", text(login, R.id.upwd));

		// With the server stopped, the same form gives the cannot-connect message.
		_server.stop();
		type(login, R.id.upwd, "pw1");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("서버에 접속할 수 없습니다.", message(box(last)));
		assertFalse(COroBaduk.__isnipp());
	}

	@Test
	public void aGameServerThatCantBeReachedLeavesNoBusyDialog() throws Exception {
		COroBaduk home = login(start(), "kim", "pw1");
		bar(home)._leftBtn.performClick();
		CServerSelector select = next(home, CServerSelector.class).get();
		// Row 2 of the server list is a game server that the login cannot reach.
		shadowOf((ListView) select.findViewById(R.id.list)).performItemClick(2);
		CLogin login = next(home, CLogin.class).get();
		submit(login, "jung", "pw5");
		// The database login finishes first and sets jung's level to 36; the game server is tried
		// after that.
		idleUntil(() -> CMyInfo._dbi.Level == 36);
		// Waiting in both real and looper time lets the failed connection report back before the
		// checks.
		Thread.sleep(500);
		idleFor(500);
		assertFalse(ShadowDialog.getLatestDialog().isShowing() || COroBaduk.isNipp || login.isFinishing());
	}

	@Test
	public void memberWithoutALevelChoosesOneAndItIsSaved() throws Exception {
		CLogin login = start();
		submit(login, "park", "pw3");
		AlertDialog pick = box(null);
		assertEquals("기력선택", shadowOf(pick).getTitle().toString());
		// Item 1 of the level list is saved as 3단 for park, as the home then shows.
		shadowOf(pick).clickOnItem(1);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(login::isFinishing);
		assertEquals("박신입 3단", text(showHome(), R.id.name));
	}

	@Test
	public void afterLoginThePingAndUsersUpdateRunAndOnlyTheUsersPurchaseIsReported() throws Exception {
		// A purchase owned by lee is waiting in the billing helper.
		IabHelper.putPurchaseForTest(new Purchase("android.test.purchased", "lee"));
		COroBaduk home = login(start(), "kim", "pw1");
		idleUntil(() -> _server._log.contains("ping kim") && _server._log.contains("users kim") && CMyInfo._waitUsers.size() == 1);
		// kim's login does not report lee's purchase; only lee's login does, below.
		assertFalse(_server._log.contains("payok kim"));

		home.onReConnect();
		login(next(home, CLogin.class).get(), "lee", "pw2");
		idleUntil(() -> _server._log.contains("payok lee"));
	}

	@Test
	public void logoutAndADroppedConnection() throws Exception {
		COroBaduk home = login(start(), "kim", "pw1");
		CMyInfo._chatArray1.add("안녕하세요");
		CMyInfo._chatArray2.add("반갑습니다");
		bar(home)._rightBtn.performClick();
		// Logout empties both chat lists and drops the connection.
		assertTrue(CMyInfo._chatArray1.isEmpty() && CMyInfo._chatArray2.isEmpty());
		assertFalse(CNetwork.getInstance().isConnected());

		login(next(home, CLogin.class).get(), "kim", "pw1");
		// A drop on the server side turns the title into the disconnected message in orange and
		// the right button into reconnect.
		_server.drop("kim");
		CTitleBar bar = bar(home);
		idleUntil(() -> bar._title.getText().toString().equals("서버와의 접속이 끊어졌습니다."));
		assertEquals(Color.rgb(255, 127, 39), bar._title.getCurrentTextColor());
		assertEquals("재접속", bar._rightBtn.getText().toString());
	}

	@Test
	public void registerOpensTheRegistrationScreen() {
		CLogin login = start();
		login.findViewById(R.id.btn_register).performClick();
		CRegMember reg = next(login, CRegMember.class).get();
		assertEquals("회원가입", bar(reg)._title.getText().toString());
		assertEquals("로그인", bar(reg)._leftBtn.getText().toString());
	}

	@Test
	public void dbCodesAndLevelChoices() throws Exception {
		CLogin login = start();
		submit(login, "nobody", "pw1");
		AlertDialog last = box(null);
		// An unlisted code gets the same message as 10010.
		Object[][] codes = {{10010, INVALID_ID}, {10005, INVALID_PWD}, {4242, INVALID_ID}};
		for (Object[] c : codes) {
			login._dbCode.Code = (Integer) c[0];
			login.netdb_handleUI(10015);
			assertEquals(c[1], message(last = box(last)));
		}

		// Each pair is a choice index and the saved level. Indexes 0 to 3 count down from 36 to
		// 33; from index 4 on, the level is the index minus 3, so 4 gives 1 and 28 gives 25.
		int[][] levels = {{0, 36}, {3, 33}, {4, 1}, {28, 25}};
		for (int[] l : levels) {
			login.choiceLevel("nobody");
			shadowOf(last = box(last)).clickOnItem(l[0]);
			assertEquals(l[1], CMyInfo._dbi.Level);
		}
		// 36 reads 4단 and 33 reads 1단, while 1 and 25 read 1급 and 25급. 0 gives an empty text,
		// hence the trailing space.
		assertEquals("4단 1단 1급 25급 ", CMyInfo.levelText(36) + " " + CMyInfo.levelText(33) + " "
				+ CMyInfo.levelText(1) + " " + CMyInfo.levelText(25) + " " + CMyInfo.levelText(0));
	}
}
