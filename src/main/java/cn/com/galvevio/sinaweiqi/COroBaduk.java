/*
 * Home screen: a grid of buttons that open the other screens, under a title bar whose text, colour
 * and right button show single mode, connected or disconnected. onCreate builds the views and at
 * once launches the intro over itself. onResume registers the home as top and refreshes the title,
 * and net_onClose refreshes it again when the link drops. Static fields follow the top and
 * previous activities through __setTopActivity, which every CBaseActivity calls on resume, and the
 * static isNipp flag pairs __start_nipp with __stop_nipp around the shared CAcIndicator dialog.
 * onDestroy closes the shared singletons once the home really finishes.
 */
package cn.com.galvevio.sinaweiqi;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.galvevio.sinaweiqi.base.CDBHandler;
import cn.com.galvevio.sinaweiqi.billing.CIABMgr;
import cn.com.galvevio.sinaweiqi.base.CMyInfo;
import cn.com.galvevio.sinaweiqi.base.CSoundMgr;
import cn.com.galvevio.sinaweiqi.base.CUtils;
import cn.com.galvevio.sinaweiqi.chat.CChatView;
import cn.com.galvevio.sinaweiqi.common.CAcIndicator;
import com.allatia.orobaduk.common.CPayMsg;
import cn.com.galvevio.sinaweiqi.control.CTitleBar;
import cn.com.galvevio.sinaweiqi.games.CGamesView;
import cn.com.galvevio.sinaweiqi.gibo.CGiboCategory;
import cn.com.galvevio.sinaweiqi.live.CLiveView;
import cn.com.galvevio.sinaweiqi.lobby.CLobbyView;
import cn.com.galvevio.sinaweiqi.lobby.CRoomMaker;
import cn.com.galvevio.sinaweiqi.login.CIntro;
import cn.com.galvevio.sinaweiqi.login.CLogin;
import cn.com.galvevio.sinaweiqi.mygibo.CGiboStorage;
import cn.com.galvevio.sinaweiqi.network.CNetwork;
import cn.com.galvevio.sinaweiqi.network.CNetworkDB;
import com.allatia.orobaduk.common.CSwfView;
import cn.com.galvevio.sinaweiqi.problems.CProbCategory;
import cn.com.galvevio.sinaweiqi.servers.CServerSelector;
import com.allatia.orobaduk.setting.CSetting;

/**
 * Home screen of the app. It keeps static links to the root and the top activities, and a shared
 * busy-indicator flag that other screens read.
 */
public class COroBaduk extends CBaseActivity {
	
	/**
	 * Values for _sysState. setSysState writes them and onStart checks SYS_EXIT.
	 */
	public static final int SYS_NORMAL		= 0x00;
	public static final int SYS_BACKGROUND	= 0x01;
	public static final int SYS_FOREGROUND	= 0x02;
	public static final int SYS_EXIT		= 0x03;
	public static final int SYS_SYNC		= 0x04;
	
	/**
	 * Assigned in onCreate. It stays null until the first onCreate runs.
	 */
	public static COroBaduk	__rootActivity = null;
	/**
	 * The last resumed screen that was not finishing; startUpdateData, stopUpdateData and
	 * CAcIndicator.start act on it.
	 */
	public static CBaseActivity __topActivity = null;
	/**
	 * The screen that was top before the last change; only __setTopActivity writes it.
	 */
	public static CBaseActivity __parentAct = null;
	/**
	 * The last screen passed to __setTopActivity, finishing or not; CBaseActivity.setTitledContent
	 * reads its title for the back button.
	 */
	public static CBaseActivity __topAct = null;
	
	CTitleBar 		_titleBar = null;
	TextView 		_userName = null;
	TextView 		_userState = null;
	
	LinearLayout	_bottomBar1 = null;
	LinearLayout	_bottomBar2 = null;
	
	private boolean			_fragment_nipp = false;
	/**
	 * When true, the next onCallbackFragment stops the busy indicator once and clears the flag.
	 */
	private boolean			_is_server_change = false;
	
	
	Button 			_h_games = null;
	Button 			_h_lobby = null;
	Button			_h_chat = null;
	Button 			_h_live = null;
	Button 			_h_mygibo = null;
	Button 			_h_progibo = null;
	Button 			_h_problems = null;
	Button 			_h_setting = null;
	Button 			_h_makeRoom = null;
	Button 			_h_autoDaeguk = null;
	
	/**
	 * Holds one of the SYS_* values; only SYS_EXIT changes behaviour in this class.
	 */
	public int		_sysState;

	/**
	 * True from a __start_nipp that took effect until the next __stop_nipp. It is static, so one
	 * indicator state is shared by every screen.
	 */
	public static boolean	isNipp = false;
	/**
	 * Created once, when the class loads; updateUserInfo posts its delayed task on it.
	 */
	public static final Handler __gHandler = new Handler();
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		WindowManager wm = getWindowManager();		
		wm.getDefaultDisplay();
		
		// The layout is set before super.onCreate, so the views already exist when the base class
		// initialises.
		setContentView(R.layout.chomeview);
		
		super.onCreate(savedInstanceState);
		// CUtils.localString, CDBHandler and CIABMgr reach the app through this link. localString
		// returns its fallback text, and the other two cannot be built, until it is set.
		__rootActivity = this;
		_sysState = SYS_NORMAL;

		setLanguage();
		

		
		// The left button opens the server list; updateTitle hides it in single mode and shows it
		// again in the online branch.
		_titleBar = (CTitleBar) findViewById(R.id.titlebar);
		String s = CUtils.localString(R.string.H_SERVERS, "서버이동");
		_titleBar.SetLeftButton(s, -1, new View.OnClickListener() {
			public void onClick(View v) { onServerSelector(); }
		});
		
		_userName = (TextView) findViewById(R.id.name);
		_userState = (TextView) findViewById(R.id.state);
		
			// These references are kept so updateTitle can enable or disable the online buttons by
			// mode. The hi_btntext labels below are set once here and never changed again.
			_h_games = (Button) findViewById(R.id.hi_games);
			_h_lobby = (Button) findViewById(R.id.hi_lobby);
			_h_chat = (Button) findViewById(R.id.hi_chat);
			_h_live	= (Button) findViewById(R.id.hi_live);
			_h_mygibo = (Button) findViewById(R.id.hi_mygibo);
			_h_progibo = (Button) findViewById(R.id.hi_progibo);
			_h_problems = (Button) findViewById(R.id.hi_problems);
			_h_setting = (Button) findViewById(R.id.hi_setting);			
			_h_makeRoom = (Button) findViewById(R.id.h_makeroom);
			_h_autoDaeguk = (Button) findViewById(R.id.h_autoDaeguk);
			TextView btnText = (TextView) findViewById(R.id.hi_btntext1);
			btnText.setText(CUtils.localString(R.string.H_GAMES, "대국실"));
			
			TextView btnText1 = (TextView) findViewById(R.id.hi_btntext2);
			btnText1.setText(CUtils.localString(R.string.TIT_LOBBY, "대기실"));
			
			TextView btnText2 = (TextView) findViewById(R.id.hi_btntext3);
			btnText2.setText(CUtils.localString(R.string.H_CHAT, "대기실대화"));
			
			TextView btnText3 = (TextView) findViewById(R.id.hi_btntext4);
			btnText3.setText(CUtils.localString(R.string.H_LIVE, "생중계"));
			
			TextView btnText4 = (TextView) findViewById(R.id.hi_btntext5);
			btnText4.setText(CUtils.localString(R.string.H_NEWS, "바둑뉴스"));
			
			TextView btnText5 = (TextView) findViewById(R.id.hi_btntext6);
			btnText5.setText(CUtils.localString(R.string.H_MYGIBO, "내기보함"));
			
			TextView btnText6 = (TextView) findViewById(R.id.hi_btntext7);
			btnText6.setText(CUtils.localString(R.string.H_GIBO, "기보감상"));
			
			TextView btnText7 = (TextView) findViewById(R.id.hi_btntext8);
			btnText7.setText(CUtils.localString(R.string.H_PROBLEMS, "바둑교실"));
			
			TextView btnText8 = (TextView) findViewById(R.id.hi_btntext9);
			btnText8.setText(CUtils.localString(R.string.H_SETTING, "환경설정"));
			
			_bottomBar1 = (LinearLayout) findViewById(R.id.bottom_bar1);
			_bottomBar2 = (LinearLayout) findViewById(R.id.bottom_bar2);
			
		// Only the second bottom bar is shown; nothing in this class changes either bar
		// afterwards.
		_bottomBar1.setVisibility(View.GONE);
		_bottomBar2.setVisibility(View.VISIBLE);

		
		// The intro screen opens straight away on top of this one, so the home screen is only seen
		// after it closes.
		Intent i = new Intent(this, CIntro.class);
		startActivity(i);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Once SYS_EXIT is set, this root activity finishes the next time it becomes visible.
		if (_sysState == SYS_EXIT)	finish();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passing true makes the home the screen that startUpdateData and the indicator act on
		// while it is showing.
		__setTopActivity(this, true);
		
		// Runs on every resume, so coming back from the login or server screens shows the new
		// mode, server name and user.
		updateTitle();
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}	
	
	@Override
	protected void onDestroy() {
		// The shared singletons are closed only when the activity is really finishing, not when
		// the system destroys it for recreation. The network closes before its database and the
		// app DB.
		if (isFinishing()) {
			CSoundMgr.getInstance().close();
			
			CNetwork.getInstance().close();
			CNetwork.getInstance().stopAllUpdate();
			
			CNetworkDB.getInstance().close();
			CDBHandler.getInstance().closeDB();
			
			CIABMgr.getInstance().close();
		}		
		super.onDestroy();
	}	

	/**
	 * Does nothing until the user is identified. Single mode disables the online buttons, hides
	 * the server button and turns the right button into a login.
	 */
	public void updateTitle() {
		
		
		// Example: _identy -1 fails this test and leaves the screen as it is, 0 takes the
		// single-mode branch, and 1 or 2 take the online branch.
		if (CMyInfo.didIdentified() == true) {

			if (CMyInfo.isSingleMode()) {
				_userName.setText("");
				_userState.setText("");
				
				_h_games.setEnabled(false);
				// The pressed drawable is reused as the look of a disabled button.
				_h_games.setBackgroundResource(R.drawable.h_games_press);
				_h_lobby.setEnabled(false);
				_h_lobby.setBackgroundResource(R.drawable.h_lobby_press);
				_h_chat.setEnabled(false);
				_h_chat.setBackgroundResource(R.drawable.h_chat_press);
				_h_live.setEnabled(false);
				_h_live.setBackgroundResource(R.drawable.h_live_press);
				_h_setting.setEnabled(false);
				_h_setting.setBackgroundResource(R.drawable.h_setting_press);

				_titleBar.hideLeftButton();
				
				// The title turns orange in single mode.
				int color = Color.rgb(255, 127, 39);  
				String title = CUtils.localString(R.string.MSG_SINGLE_MODE, "싱글모드");
				SetTitle(title, color, "");
				
				// The right button, labelled from MB_OK, leads to the login screen through
				// onReConnect.
				title = CUtils.localString(R.string.MB_OK, "로그인");
				_titleBar.SetRightButton(title, 0, new View.OnClickListener() {
					public void onClick(View v) { onReConnect(); }
				});
			}
			else {
				
				// The name and level appear 300 ms later through updateUserInfo, while the buttons
				// below change at once.
				updateUserInfo();
				
				_h_games.setEnabled(true);
				_h_games.setBackgroundResource(R.drawable.sel_h_games);
				_h_lobby.setEnabled(true);
				_h_lobby.setBackgroundResource(R.drawable.sel_h_lobby);
				_h_chat.setEnabled(true);
				_h_chat.setBackgroundResource(R.drawable.sel_h_chat);
				_h_live.setEnabled(true);
				_h_live.setBackgroundResource(R.drawable.sel_h_live);
				_h_setting.setEnabled(true);
				_h_setting.setBackgroundResource(R.drawable.sel_h_setting);			
				
				// These two lookups run again on every online refresh and replace the references
				// from onCreate.
				_h_makeRoom = (Button) findViewById(R.id.h_makeroom);
				_h_autoDaeguk = (Button) findViewById(R.id.h_autoDaeguk);
				
				_titleBar.showLeftButton();
				
				String title;
				int color;
				// The title follows the live connection state: the server name in white while
				// connected, otherwise the connection-ended message.
				if (CNetwork.getInstance().isConnected() == true) {
					color = Color.WHITE;
					// Guests and members get their server name through different flag values.
					if (CMyInfo._isguest) {
						title = CMyInfo.getCurServerName(true);
					}
					else {
						title = CMyInfo.getCurServerName(false);
					}
					SetTitle(title, color, "");
					
					title = CUtils.localString(R.string.BTN_LOGOUT, "로그아웃");
					// Logout and reconnect share onReConnect, so logging out also clears the chat
					// and opens the login screen.
					_titleBar.SetRightButton(title, 0, new View.OnClickListener() {
						public void onClick(View v) { onReConnect(); }
					});
				}
				else {
					
					// The orange title colour, the same one single mode uses, marks the
					// disconnected state.
					color = Color.rgb(255, 127, 39);  
					title = CUtils.localString(R.string.MSG_CONNECTION_END, "");
					SetTitle(title, color, "");

					title = CUtils.localString(R.string.BTN_RECONNECT, "재접속");
					_titleBar.SetRightButton(title, 0, new View.OnClickListener() {
						public void onClick(View v) { onReConnect(); }
					});
				}
			}
		}
	}
	
	public void updateUserInfo() {
		
		// The name and state are read from CMyInfo when the task runs, 300 ms later on the main
		// handler, not at the time of the call.
		__gHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: a nick with level 35 shows as the nick, a space, then 3 followed by the
				// dan suffix from levelText.
				String name = CMyInfo.getMyName2() + " " + CMyInfo.getMyLevel();
				_userName.setText(name);
				
				_userState.setText(CMyInfo.getMyState());
			}
		}, 300);
	}
	
	/**
	 * Besides drawing the title, this stores it as the home's title text, so screens opened from
	 * the home show it on their back button.
	 */
	public void SetTitle(String Title, int color, String subTitle) {
		// This is a no-op if it is called before _titleBar is assigned in onCreate.
		if (_titleBar != null) {
			_titleBar.SetTitleTextColor(color);
			_titleBar.SetTitle(Title, subTitle);
			
			setTitleText(Title);
		}
	}
	
	public void setLanguage() {
		// This always sets the same value. The device locale is not consulted.
		CMyInfo._lang = 1;
	}
		
	/**
	 * Shared by the login, logout and reconnect buttons. It clears both chat arrays and drops the
	 * connection before the login screen opens.
	 */
	public void onReConnect() {
		// Both chat lists are emptied before the login screen opens, so the next session starts
		// with no old lines.
		CMyInfo.clearChatArray(1);
		CMyInfo.clearChatArray(2);		

		// The connection closes before its updates stop, the same order onDestroy uses.
		CNetwork.getInstance().close();
        CNetwork.getInstance().stopAllUpdate();

		// The home is not finished here; it stays under the login screen and refreshes its title
		// on resume.
		Intent i = new Intent(COroBaduk.this, CLogin.class);
		startActivity(i);
	}
		
	public void onGamesView(View v) {
		Intent intent = new Intent(this, CGamesView.class);
		startActivity(intent);
	}
	public void onLobbyView(View v) {
		Intent intent = new Intent(this, CLobbyView.class);
		startActivity(intent);
	}
	public void onChat(View v) {
		Intent intent = new Intent(this, CChatView.class);
		// The chat screen opens with pid 1 and room 0.
		intent.putExtra("pid", 1);
		intent.putExtra("room", 0);
		startActivity(intent);
	}

	public void onLiveView(View v) {
		Intent intent = new Intent(this, CLiveView.class);
		startActivity(intent);
	}
	public void onNews(View v) {
		Intent intent = new Intent(this, CSwfView.class);
		startActivity(intent);
	}
	public void onMyGibo(View v) {
		Intent intent = new Intent(this, CGiboStorage.class);
		startActivity(intent);
	}
	public void onGibo(View v) {
		Intent intent = new Intent(this, CGiboCategory.class);
		startActivity(intent);
	}
	public void onProblems(View v) {
		Intent intent = new Intent(this, CProbCategory.class);
		startActivity(intent);
	}
	public void onSetting(View v) {
		Intent intent = new Intent(this, CSetting.class);
		startActivity(intent);
	}

	void onServerSelector() {
		// Guarded as well as hidden, because single mode has no servers to switch.
		if( CMyInfo.isSingleMode() == false ) {
			Intent intent = new Intent(COroBaduk.this, CServerSelector.class);
			startActivity(intent);
		}
	}	
	
	public void onMakeRoom(View v) {
		
		// Returns silently when access is denied. The room maker opens only when index 1 is
		// chosen.
		if (CMyInfo.canAccess(17) == false)	return;
		
		String title = CUtils.localString(R.string.MSG_ROOMMAKER_TITLE, "방만들기");
		String msg = CUtils.localString(R.string.MSG_ROOMMAKER_MSG, "방만들기 내용");
		String buff = title + "\n\n" + msg;
		CPayMsg mb = new CPayMsg(CPayMsg.MBS_OKCANCEL, 1, buff) {
			@Override public void onSelect(int idx) {
				if (idx == 1) {
					Intent intent = new Intent(COroBaduk.this, CRoomMaker.class);
					COroBaduk.this.startActivity(intent);
				}
			}
		};
		mb.show();
	}
	
	public void onAuto(View v) {
		
		// The auto request is sent only after confirmation, and then an information box follows.
		if (CMyInfo.canAccess(4) == false)	return;
		
		String msg = CUtils.localString(R.string.MSG_AUTO_INVI, "자동대국 신청 메세지");
		CPayMsg mb = new CPayMsg(CPayMsg.MBS_OKCANCEL, 1, msg) {
			@Override public void onSelect(int idx) {
				if (idx == 1) {
					// The request goes out from the dialog's callback, so declining sends nothing,
					// and the follow-up box shows only after the request.
					CNetwork.getInstance().sendAuto();
			        String msg = CUtils.localString(R.string.MSG_AUTO, "지금부터 5분안에 대국을 원하는 맞수분이 있으면 자동으로 대국협상 상태가 됩니다.");
					// The MBS_NONE box with an empty onSelect only informs the user.
					CPayMsg mb = new CPayMsg(CPayMsg.MBS_NONE, 1, msg) {
						@Override public void onSelect(int idx) {}
					};
					mb.show();
				}
			}
		};
		mb.show();
	}	
	
	@Override
	public void net_onOpen(int result) {
		super.net_onOpen(result);
	}
	
	/**
	 * Data and UI events are ignored on the home; only a close changes what it shows.
	 */
	@Override
	public void net_handleData(byte[] data) {
	}

	@Override
	public void net_handleUI(int kind) {
	}

	@Override
	public void net_onClose() {
		// The title is refreshed so it shows the disconnected state and the reconnect button.
		super.net_onClose();
		updateTitle();		
	}

	@Override
	public void net_onCloseForcibly() {
		super.net_onCloseForcibly();
	}

	
	/**
	 * The call is ignored when av is already on top, so the parent is never overwritten by itself.
	 * __topAct always moves, but __topActivity follows it only while the new activity is not
	 * finishing.
	 */
	public static void __setTopActivity(CBaseActivity av, boolean isNotFinishing) {

		if (__topAct != av) {
			// Example: with the home on top, screen A resumes, so the parent becomes the home and
			// the top becomes A. If A resumes again nothing moves and the parent stays the home.
			__parentAct = __topAct;
			__topAct = av;
			
			// With false, __topAct and __parentAct still move but __topActivity keeps the earlier
			// screen, so updates and the indicator are not aimed at a screen that is finishing.
			if (isNotFinishing) {
				__topActivity = av;
			}
		}
	}
	
	public static CBaseActivity __getTopActivity() {
		return __topActivity;
	}
	
	public static CBaseActivity __getParentAct() {
		return __parentAct;
	}
	
	public static CBaseActivity __getTopAct() {
		return __topAct;
	}
	
	public static COroBaduk __getRootActivity() {
		return  __rootActivity;
	}

	public void setSysState(int state) {
		// No range check is made; any int is stored, and only SYS_EXIT is acted on, in onStart.
		_sysState = state;
	}
	
	public static boolean __isnipp() {
		return isNipp;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the home screen. Every other key passes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onCallbackFragment() {			
		//프레그먼트 콜빽처리
		if( CMyInfo._state == 6 )
		{
			// Runs only when CMyInfo._state is 6. It restarts the periodic update of whichever
			// screen is on top.
			stopUpdateData2();		
			startUpdateData();
		}
		// Cleared on every call, whatever the state.
		_fragment_nipp = false;
		
		// The indicator is stopped here only once per server change, and the flag is reset first.
		if( _is_server_change ) 
		{
			_is_server_change = false;
			__stop_nipp();
		}
	}
	
	public void startUpdateData() {
		// Nothing happens before any screen has resumed. The class of the top screen picks the
		// work: the lobby loads once, games and live start periodic network updates, and any other
		// screen gets nothing.
		if( __topActivity != null ) 
		{
			Class<?> cls = __topActivity.getClass(); 
			// The lobby loads once, inside start/stop of the indicator. If the indicator was
			// already showing, start is skipped but stop still hides it.
			if( cls == CLobbyView.class )
			{
				String msg = CUtils.localString(R.string.MSG_WAITUSERLODING, "대기자 정보 로딩  중..");
				__start_nipp(msg);
				
				((CLobbyView)COroBaduk.__topActivity).loadData();
				
				__stop_nipp();
			}
			else if( cls == CGamesView.class )
			{
				CNetwork.getInstance().startUpdateGames();
			}
			else if( cls == CLiveView.class )
			{
				CNetwork.getInstance().startUpdateLives();
			}			
		}
	}
	public void stopUpdateData()
	{
		// Mirrors startUpdateData: games and live stop their network updates, and other screens
		// need nothing.
		if( __topActivity != null ) 
		{
			Class<?> cls = __topActivity.getClass();

			if( cls == CLobbyView.class )
			{
				// the lobby has no periodic update to stop
			}
			else if( cls == CGamesView.class )
			{
				CNetwork.getInstance().stopUpdateGames();
			}
			else if( cls == CLiveView.class )
			{
				CNetwork.getInstance().stopUpdateLives();
			}						
		}
	}
	public void stopUpdateData2()
	{
	}
	
	/**
	 * The flag is not a counter. Further starts are ignored while it is set, and a single stop
	 * clears it. With a null msg the flag is set but nothing is shown.
	 */
	public static void __start_nipp(String msg)
	{
		if (isNipp == false) {
			if( msg != null ) CAcIndicator.getInstance().start(msg);			
			isNipp = true;
		}
	}
	
	public static void __start_nipp(CBaseActivity av, String msg)
	{
		// Unlike the one-argument form, this puts the dialog over av instead of the top activity
		// and passes msg on even when it is null.
		if (isNipp == false) {
			CAcIndicator.getInstance().start(av, msg);
			isNipp = true;
		}
	}
	
	public static void __stop_nipp() 
	{
		// A stop without a matching start does nothing.
		if (isNipp == true)
		{
			CAcIndicator.getInstance().stop();
			isNipp = false;
		}
	}
	
}
