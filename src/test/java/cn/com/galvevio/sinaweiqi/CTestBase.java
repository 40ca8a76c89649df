/*
 * Shared setup and helpers for the Robolectric tests. Before each test it clears the static app
 * state and starts a CStubServer from stubs/server/stub-data.txt; after each test it closes both
 * network singletons and the scheduler, then stops the server. start() builds the home, lets the
 * intro pass and returns the login screen; login() fills that screen and waits for it to finish;
 * showHome() resumes the home so it shows the new state. Replies arrive off the main thread, so
 * the helpers wait by running the main looper through idleUntil, idleFor or box.
 */
package cn.com.galvevio.sinaweiqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.galvevio.sinaweiqi.base.CDBHandler;
import cn.com.galvevio.sinaweiqi.base.CMyInfo;
import cn.com.galvevio.sinaweiqi.base.CScheduler;
import cn.com.galvevio.sinaweiqi.control.CTitleBar;
import cn.com.galvevio.sinaweiqi.login.CIntro;
import cn.com.galvevio.sinaweiqi.login.CLogin;
import cn.com.galvevio.sinaweiqi.network.CNetwork;
import cn.com.galvevio.sinaweiqi.network.CNetworkDB;
import cn.com.galvevio.sinaweiqi.network.Protocol;
import cn.com.galvevio.sinaweiqi.stub.CStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Starts the stand-in servers and the app from its home, as a user would, with fresh state. */
@RunWith(RobolectricTestRunner.class)
public abstract class CTestBase {

	/** The labels of the nine menu buttons, each under its button. */
	protected static final int[] MENU_LABELS = {R.id.hi_btntext1, R.id.hi_btntext2, R.id.hi_btntext3, R.id.hi_btntext4,
			R.id.hi_btntext5, R.id.hi_btntext6, R.id.hi_btntext7, R.id.hi_btntext8, R.id.hi_btntext9};

	protected CStubServer _server;
	protected ActivityController<COroBaduk> _home;

	@Before
	public void startServers() throws Exception {
		// A home left from an earlier test means the database may still be open, so it is closed
		// before this test starts.
		if (COroBaduk.__rootActivity != null)	CDBHandler.getInstance().closeDB();
		// These statics outlive a single test, so each is reset here. The version string is reset
		// too, and an empty version never counts as newer, so no update box appears by default.
		COroBaduk.isNipp = false;
		COroBaduk.__topActivity = COroBaduk.__topAct = COroBaduk.__parentAct = null;
		CMyInfo._identy = -1;
		CMyInfo._isguest = false;
		CMyInfo._dbi = new Protocol.TDBInfo();
		CMyInfo._me = new Protocol.TMODURec();
		CMyInfo._servers.clear();
		CMyInfo._curServer = 0;
		CMyInfo._waitUsers = new ArrayList<Protocol.TMODURec>();
		CLogin._chkVerData = "";
		_server = new CStubServer("stubs/server/stub-data.txt").start();
	}

	@After
	public void stopServers() {
		// The singletons survive the test, so their connections and timer are stopped here;
		// otherwise the next test would inherit them.
		CNetwork.getInstance().close();
		CNetworkDB.getInstance().close();
		CScheduler.getInstance().stop();
		_server.stop();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	protected static void idleUntil(Callable<Boolean> cond) throws Exception {
		// Each pass runs all due main-looper tasks and then checks the condition. With 10 ms
		// sleeps, the condition is tried roughly a thousand times before the test fails.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())	return;
		}
		fail("timed out");
	}

	protected static void idleFor(long ms) {
		// Advances the main looper's clock by ms and runs whatever falls due; 0 runs only what is
		// already due.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** The activity that from started last, built and shown. */
	protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// Takes the next start that from's shadow recorded, so each call uses up one start; the
		// call fails if the class differs.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup runs create, start, resume and visible, so the returned screen is fully shown.
		return Robolectric.buildActivity(cls, i).setup();
	}

	/** Starts the app: the home, the intro over it, then the login screen. */
	protected CLogin start() {
		_home = Robolectric.buildActivity(COroBaduk.class).setup();
		CIntro intro = next(_home.get(), CIntro.class).get();
		// 1.5 s of looper time lets the intro start the login screen.
		idleFor(1500);
		return next(intro, CLogin.class).get();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static CTitleBar bar(Activity a) {
		CTitleBar bar = (CTitleBar) a.findViewById(R.id.titlebar);
		// Screens use one of two ids for the title bar.
		return (bar != null) ? bar : (CTitleBar) a.findViewById(R.id.ctitlebar);
	}

	/** The latest message box (not the busy dialog) once one newer than before shows; its text. */
	protected static AlertDialog box(AlertDialog before) throws Exception {
		idleUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Passing the previous box means a repeated message counts only when a new dialog
			// shows it; null accepts any shown box.
			return d != before && d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the id and password on the login screen and presses login. */
	protected static void submit(CLogin login, String id, String pwd) {
		type(login, R.id.uid, id);
		type(login, R.id.upwd, pwd);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Logs in from the login screen and shows the home again. */
	protected COroBaduk login(CLogin login, String id, String pwd) throws Exception {
		submit(login, id, pwd);
		// The login screen finishes only after a successful login, so a refused login times out
		// here.
		idleUntil(() -> login.isFinishing());
		return showHome();
	}

	protected COroBaduk showHome() {
		// Pausing and resuming runs the home's onResume so it redraws from the new state, and 300
		// ms lets posted work finish.
		_home.pause().resume();
		idleFor(300);
		return _home.get();
	}
}
