/*
 * Gives every screen a title, a visible flag and empty network callbacks that subclasses override.
 * Each resume registers the screen as top in COroBaduk. setTitledContent reads the title of the
 * current top before this screen's own resume replaces it, so the back button names the screen it
 * returns to. setTitledList builds on it with a plain string list.
 */
package cn.com.galvevio.sinaweiqi;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.galvevio.sinaweiqi.control.CTitleBar;

/**
 * Base of every screen. It keeps the screen's title, which the next screen shows on its back
 * button, whether the screen is shown, and the network hooks that CNetwork (net_*) and CNetworkDB
 * (netdb_*) call on the top activity: *_handleData on the reader thread, the rest on the main
 * thread.
 */
public class CBaseActivity extends Activity {

	/**
	 * Empty, not null, until setTitledContent or COroBaduk.SetTitle assigns it, so a screen opened
	 * from here gets a blank back label.
	 */
	String		_titleText = "";
	boolean		_visible = false;

	public void setTitleText(String title) {
		_titleText = title;
	}

	public String getTitleText() {
		return _titleText;
	}

	public boolean isVisible() {
		return _visible;
	}

	@Override
	protected void onResume() {
		super.onResume();
		_visible = true;
		// Passing true moves __topActivity to this screen as well, so update and indicator calls
		// act on it.
		COroBaduk.__setTopActivity(this, true);
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so the flag already reads false while the base pause runs.
		_visible = false;
		super.onPause();
	}

	/**
	 * Shows the layout, whose title bar gets the title and a back button that carries the title of
	 * the screen that was on top before.
	 */
	protected CTitleBar setTitledContent(int layout, String title) {
		setContentView(layout);
		CTitleBar bar = (CTitleBar) findViewById(R.id.ctitlebar);
		// Must run from onCreate, before this screen's onResume makes it top. At that point
		// __getTopAct still returns the screen that launched this one, and that screen's title
		// becomes the back label. Called after resume, it would return this screen itself.
		bar.SetLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {
			public void onClick(View v) { finish(); }
		});
		bar.SetTitle(title, "");
		// Stored so a screen opened from here can use it as its own back label.
		setTitleText(title);
		return bar;
	}

	/** The same with a list (R.id.list) below the title bar, whose rows are the adapter's lines. */
	protected ArrayAdapter<String> setTitledList(String title) {
		setTitledContent(R.layout.clistview, title);
		// The adapter starts empty and is tied to no data source, so callers add lines to the
		// returned adapter to fill the list.
		ArrayAdapter<String> rows = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.list)).setAdapter(rows);
		return rows;
	}

	public void net_onOpen(int result) {}
	public void net_handleData(byte[] data) {}
	public void net_handleUI(int kind) {}
	public void net_onClose() {}
	public void net_onCloseForcibly() {}

	public void netdb_onOpen(int result) {}
	public void netdb_handleData(byte[] data) {}
	public void netdb_handleUI(int kind) {}
	public void netdb_onClose() {}
	public void netdb_onCloseForcibly() {}
}
