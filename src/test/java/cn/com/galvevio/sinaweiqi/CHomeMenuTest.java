/*
 * Drives the logged-in home screen through its menu, lobby, games, live, server move, room making,
 * auto match and news, against the CStubServer that CTestBase starts. Each test logs in from
 * start() to get the COroBaduk home, then presses a button or calls an on… handler. It uses next()
 * to build the screen the home started and checks that screen's list rows, dialogs, toasts or web
 * view. Steps that wait on network replies poll with idleUntil, and showHome brings the home back
 * between screens so it can start the next one.
 */
package cn.com.galvevio.sinaweiqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.galvevio.sinaweiqi.base.CMyInfo;
import cn.com.galvevio.sinaweiqi.base.CScheduler;
import cn.com.galvevio.sinaweiqi.chat.CChatView;
import cn.com.galvevio.sinaweiqi.games.CGamesView;
import cn.com.galvevio.sinaweiqi.gibo.CGiboCategory;
import cn.com.galvevio.sinaweiqi.live.CLiveView;
import cn.com.galvevio.sinaweiqi.lobby.CLobbyView;
import cn.com.galvevio.sinaweiqi.lobby.CRoomMaker;
import cn.com.galvevio.sinaweiqi.lobby.CRoomMakerList;
import cn.com.galvevio.sinaweiqi.login.CLogin;
import cn.com.galvevio.sinaweiqi.mygibo.CGiboStorage;
import cn.com.galvevio.sinaweiqi.network.Protocol;
import cn.com.galvevio.sinaweiqi.problems.CProbCategory;
import cn.com.galvevio.sinaweiqi.servers.CServerSelector;

import com.allatia.orobaduk.common.CSwfView;
import com.allatia.orobaduk.common.CVideoView;
import com.allatia.orobaduk.setting.CSetting;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.Socket;
import java.util.HashSet;

public class CHomeMenuTest extends CTestBase {

	/**
	 * Every list screen tested here finds its rows under the shared id R.id.list.
	 */
	static ListAdapter rows(Activity a) {
		return ((ListView) a.findViewById(R.id.list)).getAdapter();
	}

	/**
	 * Clicks the positive button, then runs the main looper so that work posted by the click
	 * happens.
	 */
	static void ok(AlertDialog box) {
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
	}

	@Test
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void eachMenuButtonOpensItsScreenWithABackButton() throws Exception {
		COroBaduk home = login(start(), "kim", "pw1");
		Class[] screens = {CGamesView.class, CLobbyView.class, CChatView.class, CLiveView.class, CSwfView.class,
				CGiboStorage.class, CGiboCategory.class, CProbCategory.class, CSetting.class};
		// Labels and screens pair by index, and each label's sibling at index 0 is the button that
		// opens its screen.
		for (int i = 0; i < 9; i++) {
			((ViewGroup) home.findViewById(MENU_LABELS[i]).getParent()).getChildAt(0).performClick();
			Activity screen = (Activity) next(home, screens[i]).get();
			// Each screen's back button reads 바둑서버 1, the same text as the home's title.
			assertEquals("바둑서버 1", bar(screen)._leftBtn.getText().toString());
			bar(screen)._leftBtn.performClick();
			assertTrue(screen.isFinishing());
			// The home is paused and resumed before the next button is clicked.
			showHome();
		}
	}

	@Test
	public void lobbyListsTheWaitingUsers() throws Exception {
		// A second client logs in as lee directly over a socket on port 7002, so two users wait
		// alongside kim.
		Socket other = new Socket("127.0.0.1", 7002);
		Protocol.TLoginPkt lee = new Protocol.TLoginPkt();
		lee.Id = "lee";
		lee.Pwd = "pw2";
		other.getOutputStream().write(lee.pack(Protocol.LOGIN_REQ));
		COroBaduk home = login(start(), "kim", "pw1");
		idleUntil(() -> CMyInfo._waitUsers.size() == 2);

		home.onLobbyView(null);
		ListAdapter users = rows(next(home, CLobbyView.class).get());
		// The rows are compared as a set, so their order does not matter.
		HashSet<Object> shown = new HashSet<Object>();
		for (int i = 0; i < users.getCount(); i++)	shown.add(users.getItem(i));
		assertEquals(new HashSet<Object>(java.util.Arrays.asList("김기사 3단", "이초보 5급")), shown);
		other.close();
	}

	@Test
	public void gamesAndLiveUpdateOnlyWhileShown() throws Exception {
		COroBaduk home = login(start(), "kim", "pw1");
		home.onGamesView(null);
		ActivityController<CGamesView> games = next(home, CGamesView.class);
		idleUntil(() -> rows(games.get()).getCount() == 2);
		assertEquals("1. 친선대국  김기사 vs 이초보", rows(games.get()).getItem(0));
		// Pausing the screen is what should stop its updates.
		games.pause();

		showHome().onLiveView(null);
		ActivityController<CLiveView> live = next(home, CLiveView.class);
		idleUntil(() -> rows(live.get()).getCount() == 2);
		assertEquals("2. 신예전 8강  흑 신예 vs 백 신예", rows(live.get()).getItem(1));
		live.pause();

		// The pause lets requests already in flight reach the log before it is cleared, so only
		// later requests are counted.
		Thread.sleep(200);
		_server._log.clear();
		// Over six scheduler ticks the paused screens send nothing, while the users request keeps
		// going.
		Thread.sleep(6 * CScheduler.TICK);
		assertFalse(_server._log.contains("games kim") || _server._log.contains("lives kim"));
		assertTrue(_server._log.contains("users kim"));
	}

	@Test
	public void serverButtonMovesTheUserToTheChosenServer() throws Exception {
		COroBaduk home = login(start(), "kim", "pw1");
		bar(home)._leftBtn.performClick();
		CServerSelector select = next(home, CServerSelector.class).get();
		assertEquals("바둑서버 2", rows(select).getItem(1));
		// Picking row 1 closes the selector and sends the user back to log in; after that, the
		// home's title shows the chosen server.
		shadowOf((ListView) select.findViewById(R.id.list)).performItemClick(1);
		assertTrue(select.isFinishing());

		login(next(home, CLogin.class).get(), "kim", "pw1");
		assertEquals("바둑서버 2", bar(home)._title.getText().toString());
	}

	@Test
	public void makeRoomAndAutoAreRefusedWithoutTheRightOrTheServer() throws Exception {
		start();
		COroBaduk home = showHome();
		// Before any login there is no connection, so making a room shows the disconnected
		// message.
		home.onMakeRoom(null);
		AlertDialog last = box(null);
		assertEquals("서버와의 접속이 끊어졌습니다.", message(last));

		home.onReConnect();
		login(next(home, CLogin.class).get(), "lee", "pw2");
		home.onMakeRoom(null);
		// lee is connected but lacks the right, so both room making and auto match are refused.
		assertEquals("이용 권한이 없습니다.", message(last = box(last)));
		home.onAuto(null);
		assertEquals("이용 권한이 없습니다.", message(last = box(last)));
		ok(last);
		// Once the refusal is confirmed, nothing starts and no further box appears within a
		// second.
		idleFor(1000);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void makeRoomListsTheWaitingUsersToPickFrom() throws Exception {
		COroBaduk home = login(start(), "kim", "pw1");
		idleUntil(() -> CMyInfo._waitUsers.size() == 1);
		home.findViewById(R.id.h_makeroom).performClick();
		// Making a room asks first, and confirming opens CRoomMaker.
		ok(box(null));
		CRoomMaker maker = next(home, CRoomMaker.class).get();

		ListView list = (ListView) ((CRoomMakerList) maker.findViewById(R.id.roommakerlist)).getChildAt(0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("김기사 3단", text(maker, R.id.info));
		assertEquals(R.drawable.nflagkr, shadowOf(((ImageView) row.findViewById(R.id.flag)).getBackground()).getCreatedFromResId());
		// A touch only recolours the row's frame. The selection stays -1 until the item is
		// clicked, and then becomes 0.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(0xFF7070FF, ((ColorDrawable) row.findViewById(R.id.backframe).getBackground()).getColor());
		assertEquals(-1, ((CRoomMakerList) maker.findViewById(R.id.roommakerlist)).GetSelectItemKey());
		shadowOf(list).performItemClick(0);
		assertEquals(0, ((CRoomMakerList) maker.findViewById(R.id.roommakerlist)).GetSelectItemKey());
	}

	@Test
	public void autoMatchSendsTheRequestAfterConfirming() throws Exception {
		COroBaduk home = login(start(), "kim", "pw1");
		home.findViewById(R.id.h_autoDaeguk).performClick();
		AlertDialog confirm = box(null);
		assertEquals("자동대국을 신청하시겠습니까?", message(confirm));
		ok(confirm);
		// The request must reach the server before the toast appears.
		idleUntil(() -> _server._log.contains("auto kim"));
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("지금부터 5분안에"));
	}

	@Test
	public void newsPageLoadsWithTheBusyIndicatorAndPlaysVideos() throws Exception {
		// With storage marked as removed, the news screen loads test_html.html from the assets, as
		// the next check shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start();
		COroBaduk home = showHome();
		home.onNews(null);
		CSwfView news = next(home, CSwfView.class).get();
		ShadowWebView web = shadowOf(news._web);
		assertEquals("file:///android_asset/test_html.html", web.getLastLoadedUrl());
		// The busy indicator stays on until the page reports 100 percent progress.
		assertTrue(COroBaduk.__isnipp());
		web.getWebChromeClient().onProgressChanged(news._web, 100);
		assertFalse(COroBaduk.__isnipp());

		news._titleBar._rightBtn.performClick();
		assertEquals("file:///android_asset/news.html", web.getLastLoadedUrl());
		WebViewClient links = web.getWebViewClient();
		// Ordinary pages load in the web view, while an mp4 link is taken over and played in
		// CVideoView with the same URI.
		assertFalse(links.shouldOverrideUrlLoading(news._web, "file:///android_asset/test_html.html"));
		String video = "file:///android_asset/news.mp4";
		assertTrue(links.shouldOverrideUrlLoading(news._web, video));
		assertEquals(video, shadowOf(next(news, CVideoView.class).get()._video).getVideoURIString());

		// Two history entries let the first back press go back within the page; the next back
		// press closes the screen.
		web.pushEntryToHistory("file:///android_asset/test_html.html");
		web.pushEntryToHistory("file:///android_asset/news.html");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		news.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(news.isFinishing());
		news.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(news.isFinishing());
	}
}
