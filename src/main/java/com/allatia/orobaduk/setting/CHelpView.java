/*
 * Shows the help guide page from the URL_GUIDE string resource in a WebView, with JavaScript and
 * built-in zoom turned on. The title bar's left button closes the screen. MyWebClient keeps
 * followed links inside the same WebView. onResume registers the screen as COroBaduk's top
 * activity.
 */
package com.allatia.orobaduk.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.R;

import cn.com.galvevio.sinaweiqi.base.CUtils;
import cn.com.galvevio.sinaweiqi.control.CTitleBar;

public class CHelpView extends CBaseActivity  
{
	CTitleBar					_titleBar	= null;
	WebView _web					= null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.cnewsview);

		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		
		// The label is read from the activity registered as top before this screen's own onResume
		// runs.
		_titleBar.SetLeftButton(COroBaduk.__getTopAct().getTitleText(), 0,
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						finish(); 
					}
				});
		
		String tit = CUtils.localString(R.string.TIT_HELP, "도움말");
		_titleBar.SetTitle(tit, "");
		
		_web = (WebView)findViewById(R.id.web);
		
		// Without a client, tapped links would go to the system to pick an outside app.
		_web.setWebViewClient(new MyWebClient());
		WebSettings set = _web.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true);
		_web.loadUrl(getResources().getString(R.string.URL_GUIDE));
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		

		COroBaduk.__setTopActivity(this, true);	

	}	

	
	class MyWebClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Returning true after loadUrl tells the WebView the link is handled here.
			view.loadUrl(url);	 
			return true; 
		}
	}
}
