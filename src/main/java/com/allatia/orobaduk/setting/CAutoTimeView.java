/*
 * Runs a picker screen where the user chooses the automatic move-advance time from 1 to 6 seconds.
 * onCreate reads the current value from the launching intent and checks the matching row. A row
 * click moves the check, puts the chosen key back under the same extra name with RESULT_OK, and
 * closes the screen. onResume registers the screen with COroBaduk as the top activity.
 */
package com.allatia.orobaduk.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.R;

import cn.com.galvevio.sinaweiqi.base.CUtils;
import cn.com.galvevio.sinaweiqi.control.CTitleBar;

public class CAutoTimeView extends CBaseActivity  
{
	CTitleBar					_titleBar	= null;
	CAutoTimeViewList			_list		= null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Intent intent;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.cautotimeview);

		intent = getIntent();

		// When the caller passes no extra, CSetting.ST_AUTOTIME_DEFAULT picks the pre-checked row;
		// a value outside 1..6 leaves every row unchecked.
		int	sel = intent.getIntExtra(CSetting.eST.ST_AUTOTIME.v(), CSetting.ST_AUTOTIME_DEFAULT);

		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		
		// The label comes from whichever activity is registered as top at this point, because this
		// screen only registers itself later, in onResume.
		_titleBar.SetLeftButton(COroBaduk.__getTopAct().getTitleText(), 0,
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Finishing without setResult returns RESULT_CANCELED, so the caller keeps
						// its old value.
						finish(); 
					}
				});
		String tit = CUtils.localString(R.string.TIT_SELECT_AUTOTIME, "수순자동진행 시간");
		_titleBar.SetTitle(tit, ""); 

		_list = (CAutoTimeViewList)findViewById(R.id.cautotimeviewlist);
		
		String	secSuffix = CUtils.localString(R.string.RUL_TICKT_0, "초");

		// Each key equals the seconds it shows; for example, sel 3 checks the "3" row.
		for (int i = 1; i < 7; i++) {
			_list.addList(i, Integer.toString(i) + secSuffix, (sel == i));
		}
		
		_list.setListListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list's check state moves first, then the clicked row's ListItem is read from
				// the view tag that MAdapter.getView set.
				_list.onItemClick(parent, view, position, id);

				CAutoTimeViewList.ListItem itm = (CAutoTimeViewList.ListItem)view.getTag();

				Intent intent = new Intent();
				intent.putExtra(CSetting.eST.ST_AUTOTIME.v(), itm._nKey);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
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
			view.loadUrl(url);	 
			return true; 
		}
	}
}
