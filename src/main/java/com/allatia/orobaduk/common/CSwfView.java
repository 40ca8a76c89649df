/*
 * Activity that shows web content under a title bar: it opens a bundled asset page, shows a
 * loading indicator until progress reaches 100, and lets the right title button load the URL from
 * resources. The back key walks the WebView history before closing the activity, and links ending
 * in mp4 are passed to CVideoView instead of loading in place.
 */
package com.allatia.orobaduk.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.R;

import cn.com.galvevio.sinaweiqi.base.CUtils;
import cn.com.galvevio.sinaweiqi.control.CTitleBar;

public class CSwfView extends CBaseActivity {
	public CTitleBar _titleBar = null;
	public WebView _web = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cswfview);

		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
		// The label comes from the activity that was on top before this one registers itself in
		// onResume().
		_titleBar.SetLeftButton(COroBaduk.__getTopAct().getTitleText(), 0,
				new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}

				});

		String title = CUtils.localString(R.string.H_NEWS, "바둑뉴스");
		_titleBar.SetTitle(title, "");

		String rbutton = CUtils.localString(R.string.BTN_LISTVIEW,  "◀ 목 록");
	 
		_titleBar.SetRightButton(rbutton, 0, new View.OnClickListener() {
			public void onClick(View v) {
				onHome();
			}
		});
	 
		_web = (WebView) findViewById(R.id.web);
		_web.setWebViewClient(new MyWebClient());
		WebSettings set = _web.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true);

		set.setAllowFileAccess(true);
		_web.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					COroBaduk.__stop_nipp();
				}
			}

		});

		_web.loadUrl("file:///android_asset/test_html.html");
		// The indicator started here is stopped by the chrome client once progress reports 100.
		COroBaduk.__start_nipp(this,
				CUtils.localString(R.string.MSG_NEWSLODING,  "바둑뉴스 로딩 중..."));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers as the top activity so shared code, such as CPayMsg message boxes, draws on
		// this screen.
		COroBaduk.__setTopActivity(this, true);
	}

	void onHome() { 
		_web.loadUrl(CUtils.localString(R.string.URL_NEWS,  "http://"));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isPress = false;

		// Back goes to the previous page while there is history and closes the activity otherwise;
		// the key counts as handled in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 뒤로갈 페이지가 있는지 체크해서 뒤로가
			if (_web.canGoBack()) {
				_web.goBack();
			} else { // 없다면 종료
				finish();
			}
			isPress = true;
		}

		else
			isPress = super.onKeyDown(keyCode, event);

		return isPress;
	}

	class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;
			int len = url.length();

			// Takes the last three characters of the URL, so .../clip.MP4 gives MP4, which matches
			// after lowercasing.
			String ext = url.substring(len - 3);
			
			
			// Play mp4 links in the video viewer
			if (ext.toLowerCase().equals("mp4")) {
				Intent i = new Intent(CSwfView.this, CVideoView.class);
				i.putExtra("V_URL", url);
				CSwfView.this.startActivity(i);
				// Returning true stops the WebView from loading the video itself; false lets it
				// load every other link normally.
				handled = true;
			} else
				handled = false;

			return handled;
		}

	}
}
