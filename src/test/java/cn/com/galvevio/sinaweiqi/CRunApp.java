/*
 * Walks the app from the home through the intro to the login screen, logs in as kim, and prints
 * the visible texts of each screen along the way.
 */
package cn.com.galvevio.sinaweiqi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.galvevio.sinaweiqi.login.CIntro;
import cn.com.galvevio.sinaweiqi.login.CLogin;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the program under Robolectric with the stand-in servers of stubs/ and prints what its
 * first screens show (README: mvn -q test -Dtest=CRunApp).
 */
public class CRunApp extends CTestBase {

	@Test
	public void run() throws Exception {
		_home = Robolectric.buildActivity(COroBaduk.class).setup();
		print(_home.get());
		CIntro intro = next(_home.get(), CIntro.class).get();
		print(intro);
		// The same 1.5 s of looper time that start() uses, so the intro hands over to the login
		// screen.
		idleFor(1500);
		CLogin login = next(intro, CLogin.class).get();
		print(login);
		System.out.println("-- logging in as kim / pw1 on the stand-in servers");
		print(login(login, "kim", "pw1"));
	}

	static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView());
	}

	static void print(View v) {
		// A hidden view is skipped together with its whole subtree.
		if (!v.isShown())	return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText()
					+ (v.isEnabled() ? "" : " (disabled)"));
		}
		// Views that are not groups fail the instanceof test, so the loop recurses only into
		// ViewGroups, depth first and in child order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i));
		}
	}
}
