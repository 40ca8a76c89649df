/*
 * Holds at most one progress dialog: every start dismisses the current dialog before showing a new
 * one, and stop dismisses it.
 */
package cn.com.galvevio.sinaweiqi.common;

import android.app.ProgressDialog;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.COroBaduk;

/** The busy dialog behind COroBaduk.__start_nipp and __stop_nipp. */
public class CAcIndicator {

	static CAcIndicator _instance = null;

	ProgressDialog _dlg = null;

	public static synchronized CAcIndicator getInstance() {
		if (_instance == null)	_instance = new CAcIndicator();
		return _instance;
	}

	/** Shows the message over the top activity. */
	public void start(String msg) {
		start(COroBaduk.__getTopActivity(), msg);
	}

	public void start(CBaseActivity av, String msg) {
		stop();
		// With no activity, as before any screen has resumed, nothing is shown, but the previous
		// dialog has still been dismissed.
		if (av != null)	_dlg = ProgressDialog.show(av, "", msg, true);
	}

	public void stop() {
		if (_dlg != null) {
			_dlg.dismiss();
			_dlg = null;
		}
	}
}
