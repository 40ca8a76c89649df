/*
 * Login screen that checks the id and password length in encoded bytes, then runs a two-stage
 * connection: first to a database server, then to the game server. A member login opens the DB
 * connection in server-list mode and reopens it in login mode to check the credentials. On success
 * it either asks for a level, which is sent in new-level mode before logging in again, or opens
 * the game server; a guest goes from the server list straight to the game server. netdb_onOpen
 * treats err 0 as a failed connection and any other value as the mode given to open.
 * netdb_handleUI reads the DB_CODE reply that netdb_handleData unpacked into _dbCode. The activity
 * finishes once the game server reports LOGIN_OK or GUEST_OK.
 */
package cn.com.galvevio.sinaweiqi.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CMyInfo;
import cn.com.galvevio.sinaweiqi.base.CScheduler;
import cn.com.galvevio.sinaweiqi.base.CUtils;
import cn.com.galvevio.sinaweiqi.billing.CIABMgr;
import com.allatia.orobaduk.common.CPayMsg;
import cn.com.galvevio.sinaweiqi.control.CTitleBar;
import cn.com.galvevio.sinaweiqi.network.CNetwork;
import cn.com.galvevio.sinaweiqi.network.CNetworkDB;
import cn.com.galvevio.sinaweiqi.network.Protocol;
import com.allatia.orobaduk.setting.CSetting;

import java.io.UnsupportedEncodingException;

public class CLogin extends CBaseActivity {

	/**
	 * Modes passed to CNetworkDB.open, then matched in netdb_onOpen and against getOpenMode in
	 * netdb_handleUI.
	 */
	private final int 	NETDB_OPEN_SERVER_LIST 	= 100; 	
	private final int	NETDB_OPEN_LOGIN		= 101; 
	private final int	NETDB_OPEN_NEW_LEVEL	= 105; 

	
	/**
	 * Limit in encoded bytes, not characters. If each character took three bytes, a four-character
	 * id would be 12 bytes and rejected.
	 */
	int	MAX_BYTE_LENGTH = 10;
	
	CTitleBar _titleBar 	= null;
	boolean 	_ver_check 	= false;
	Button   	_btn_login;
	Button  	_btn_guest;
	Button 		_btn_single;
	Button   	_btn_register;
	EditText 	_e_uid;
	EditText	_e_pwd;
	int			_mode;
	InputMethodManager _immKeyboard = null;
	
	/**
	 * Filled by DB_CODE packets; its Code picks the error message after a failed login.
	 */
	Protocol.TDBCodePkt  		_dbCode 	= new Protocol.TDBCodePkt();	
	/**
	 * Text before the current edit, put back when the edit goes over the byte limit.
	 */
	String _beforeIDstr = "";
	
	public static String	_chkVerData = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);		
		
		_mode = NETDB_OPEN_SERVER_LIST;		
		
		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);		
		String title = CUtils.localString(R.string.TIT_LOGIN, "로그인");
		_titleBar.SetTitle(title, "");
		setTitleText(title);
		 
		 _btn_login = (Button) findViewById(R.id.btn_login);
		 _btn_login.setText(CUtils.localString(R.string.TIT_LOGIN, "로그인"));
		 _btn_guest = (Button) findViewById(R.id.btn_guest);
		 _btn_guest.setText(CUtils.localString(R.string.BTN_GUEST_LOGIN, "게스트"));
		 _btn_single = (Button) findViewById(R.id.btn_single);
		 _btn_single.setText(CUtils.localString(R.string.MSG_SINGLE_MODE, "싱글모드"));
		 if(CMyInfo._lang == 2)
			 _btn_single.setVisibility(View.GONE);

		 _btn_register = (Button) findViewById(R.id.btn_register);
		 _btn_register.setText(CUtils.localString(R.string.BTN_REGISTER, "회원가입"));
		 _e_uid = (EditText) findViewById(R.id.uid);
		 _e_pwd = (EditText) findViewById(R.id.upwd);	
				  	
		_e_uid.setSingleLine(true);	// 한라인 처리
		
		// 비밀번호 입력 길이 제한
		InputFilter[] filterArray = new InputFilter[1];  
	    // LengthFilter counts characters, so a ten-character password can still exceed ten bytes
	    // and be rejected in onClickLogin.
	    filterArray[0] = new InputFilter.LengthFilter(MAX_BYTE_LENGTH);
	    _e_pwd.setFilters(filterArray);   
			
		_e_uid.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// 변경 전 문자열을 저장한다.
				_beforeIDstr = _e_uid.getText().toString();
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 아이디가 최대 바이트 수를 넘으면 이전 문자열로 되돌린다.
				String str = _e_uid.getText().toString();
				int byteCnt = 0;
				try {
					// If the encoding is unsupported, byteCnt stays 0 and the edit is always
					// accepted.
					byteCnt = str.getBytes(CUtils.getEncoder()).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				if(byteCnt > MAX_BYTE_LENGTH) {
					_e_uid.setText(_beforeIDstr);
					// Places the cursor after the restored text.
					_e_uid.setSelection(_e_uid.getText().length());
				}

			}
		});
		
		// Prefills the saved account; the keyboard then goes to the first empty field, or is
		// hidden if both are filled.
		String suid = CMyInfo.getMyId();
		String spwd = CMyInfo.getMyPwd();
		if(!suid.equals("")){
			_e_uid.setText(suid);
		}
		
		if(!spwd.equals("")){
			_e_pwd.setText(spwd);
		}
			
		// 키보드 제어...
				
		_immKeyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(_e_uid.getText().length() <= 0){
			ShowkeyBoard(_e_uid);
		}else if(_e_pwd.getText().length() <= 0){
			ShowkeyBoard(_e_pwd);
		}else{
			// 다 있다...						
			HidekeyBoard();
		}
		
		
	}
	
	public void ShowkeyBoard(final EditText edit){				
		
		// Shown after 400 ms, with the input service fetched again inside the delayed task.
		COroBaduk.__gHandler.postDelayed(new Runnable() {				
			@Override
			public void run() {
				_immKeyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				_immKeyboard.showSoftInput(edit, InputMethodManager.SHOW_FORCED); // 확실한 키보드 올라오기
			}
		}, 400);
		
	}
	
	public void HidekeyBoard(){		
		// Uses both fields' window tokens so the keyboard closes whichever field has focus.
		_immKeyboard.hideSoftInputFromWindow(_e_uid.getWindowToken(), 0);
		_immKeyboard.hideSoftInputFromWindow(_e_pwd.getWindowToken(), 0);
		
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		COroBaduk.__setTopActivity(this, true);
		
		// 앱 업데이트 확인
		CSetting.updateApp();
	}
	
	
	public void onClickLogin(View v) {
		String sid = _e_uid.getText().toString();
		String spwd = _e_pwd.getText().toString();	
		
		// The account is saved before validation, so rejected input is stored too.
		CMyInfo.saveMyAccount(sid, spwd);
			
		int idLen = 0;
		try {
			idLen = sid.getBytes(CUtils.getEncoder()).length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		int pwdLen = 0;
		try {
			pwdLen = spwd.getBytes(CUtils.getEncoder()).length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Empty input is checked first, then the id length, then the password length; only the
		// offending field is cleared.
		if (idLen == 0 || pwdLen == 0) {
			
			String lstr = CUtils.localString(R.string.MSG_INPUT_IDPASSWORD, "아이디 및 비밀번호를 입력하세요.");
			CPayMsg mbox = new CPayMsg(CPayMsg.MBS_OK, 0, lstr);
			mbox.show();
			
			return;
		}
		
		if (idLen > MAX_BYTE_LENGTH) {
			
			_e_uid.setText("");
			String lstr = CUtils.localString(R.string.MSG_INVALID_ID, "아이디가 올바르지 않습니다.");
			CPayMsg mbox = new CPayMsg(CPayMsg.MBS_OK, 0, lstr);
			mbox.show();
			
			return;
			
		}
		
		if(pwdLen > MAX_BYTE_LENGTH) {
			
			_e_pwd.setText("");
			String lstr = CUtils.localString(R.string.MSG_INVALID_PWD, "비밀번호가 올바르지 않습니다.");
			CPayMsg mbox = new CPayMsg(CPayMsg.MBS_OK, 0, lstr);
			mbox.show();
			return;
		}
					
		CMyInfo._isguest = false;
		// The progress display started here is stopped right away if the DB open fails, or else in
		// the net/netdb UI handlers.
		COroBaduk.__start_nipp(this, CUtils.localString(R.string.MSG_LOGINING, "로그인 중..."));
		
		if (!CNetworkDB.getInstance().open(NETDB_OPEN_SERVER_LIST)) {
			COroBaduk.__stop_nipp();
		}						
	}
	
	/**
	 * A guest skips all input checks and uses the same server-list request.
	 */
	public void onClickGuest(View v) {						
		CMyInfo._isguest = true;

		COroBaduk.__start_nipp(this, CUtils.localString(R.string.MSG_LOGINING, "로그인 중..."));
		
		if (!CNetworkDB.getInstance().open(NETDB_OPEN_SERVER_LIST)) {
			COroBaduk.__stop_nipp();
		}
		
	}
	
	public void onClickSingle(View v) {
				
		// Leaves without any connection after setting the identity to 0.
		CMyInfo._identy = 0; 
		HidekeyBoard();
		finish();
	}
	
	public void onClickReg(View v) {				
		Intent it = new Intent(this, CRegMember.class);
		startActivity(it);
	}
	
	/**
	 * Builds 4 dan down to 1 dan, then 1 to 25 gyup. name is only passed on when the dialog is
	 * asked again.
	 */
	void choiceLevel(String name) {
		String dan = CUtils.localString(R.string.LVL_DAN, "단");
		String gyup = CUtils.localString(R.string.LVL_GYUP, "급");
		
		final String[] array_items = {"4" + dan, "3" + dan, "2" + dan, "1" + dan, 
				"1" + gyup, "2" + gyup, "3" + gyup, "4" + gyup, "5" + gyup, "6" + gyup, "7" + gyup, "8" + gyup, "9" + gyup, "10" + gyup, "11" + gyup, "12" + gyup, "13" + gyup,
				"14" + gyup, "15" + gyup, "16" + gyup, "17" + gyup, "18" + gyup, "19" + gyup, "20" + gyup, "21" + gyup, "22" + gyup, "23" + gyup, "24" + gyup, "25" + gyup};
		
		
		AlertDialog.Builder ab = new AlertDialog.Builder(CLogin.this);
		ab.setTitle(CUtils.localString(R.string.MSG_LVSEL, "기력선택"));
		ab.setPositiveButton(CUtils.localString(R.string.MB_OK, "확인"), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {		    	
		    	// The chosen level is sent from netdb_onOpen in NETDB_OPEN_NEW_LEVEL mode. With
		    	// none chosen, the choice is asked again.
		    	if (CMyInfo._dbi.Level == 0) {
		    		choiceLevel(name);
		    		return;
		    	}
		    	CNetworkDB.getInstance().open(NETDB_OPEN_NEW_LEVEL);		    	
		    }
		});

		// Cancel closes the game connection and leaves the level at 0.
		ab.setNegativeButton(CUtils.localString(R.string.MB_CANCEL, "취소"), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		      // Cancel
		    	CNetwork.getInstance().close();		    	
		    }
		});
		
		ab.setSingleChoiceItems(array_items, -1, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int sel) {
	            // 단은 33 이상, 급은 1부터
	            int lvl = 0;
	            // Worked values: sel 0 (4 dan) gives 36, sel 3 (1 dan) gives 33, sel 4 (1 gyup)
	            // gives 1, sel 28 (25 gyup) gives 25. All of these fit in the byte cast below.
	            if (sel < 4) {
	            	lvl = (4 - sel) + 32;
	            }
	            else 
	            	lvl = (sel - 3);
	            
	            CMyInfo._dbi.Level = (byte)lvl;        
	        }
	    });
		
        ab.show();
	}
	
	/**
	 * Picks the game server address and connects on port 7002; net_onOpen then sends the login.
	 */
	void openNetwork() {
		CMyInfo.setGameServer();
		
		String addr = CMyInfo.getCurServerAddr(true);
		
		if (CSetting.isTest()) {
			addr = "203.0.113.10";
		}
		
		try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            boolean isDebuggable =  (0 != (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            // The test address is kept only in a debuggable package; otherwise the server address
            // is taken again. If the package lookup fails, whatever addr holds is used.
            if (!isDebuggable) {
            	addr = CMyInfo.getCurServerAddr(true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
							
		CNetwork.getInstance().open(addr, 7002);		
	}
	
	@Override
	public void net_onOpen(int err) {
		// err is not checked here; only the guest flag chooses the login packet.
		if (CMyInfo._isguest) 
			CNetwork.getInstance().loginGuest(); // 게스트
		else 
			CNetwork.getInstance().loginMo(); // 회원
	}
	
	@Override
	public void net_onClose() {
		
	}
	
	@Override
	public void net_onCloseForcibly() {
		
	}
	
	@Override
	public void net_handleData(byte[] buff) {
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);
		
		switch (h.PktKind) {			
		}
	}

	@Override
	public void net_handleUI(int kind) {
		// Progress stops for every UI event, including ones not handled below.
		COroBaduk.__stop_nipp();
		
		switch (kind) {
		case Protocol.LOGIN_OK:
		case Protocol.GUEST_OK:			
			CScheduler.getInstance().start();
			CNetwork.getInstance().startPing();			
			CNetwork.getInstance().startUpdateUsers(false);
			HidekeyBoard();
			
			// Sends the payment confirmation only when CIABMgr reports one for this user name.
			if (CIABMgr.checkPayment(CMyInfo.getMyName())) {
				CNetwork.getInstance().sendPayOk();
			}
			
			finish();

			break;
		}
	}
	
	@Override
	public void netdb_onOpen(int err) {
		if (err == 0) {
			// 접속 문제 
			COroBaduk.__stop_nipp();
			
			String s = CUtils.localString(R.string.MSG_CONNECTION_RESET, "");
			CPayMsg mb = new CPayMsg(CPayMsg.MBS_OK, 0, s) {
				@Override
				public void onSelect(int b) {
					super.onSelect(b);
				}
			};
			mb.show();
		}
		else if (err == NETDB_OPEN_SERVER_LIST) {
			// The server info reply comes back as DB_CODE and is routed by open mode in
			// netdb_handleUI.
			CNetworkDB.getInstance().getSvrInfo();
		}
		else if (err == NETDB_OPEN_LOGIN) {		// 로그인정보 요청   
			String sid = _e_uid.getText().toString();
			String spwd = _e_pwd.getText().toString();	
			CNetworkDB.getInstance().loginDbMo(sid, spwd);	
		}
		else if(err == NETDB_OPEN_NEW_LEVEL) {
			String id = _e_uid.getText().toString();
			byte lvl = CMyInfo._dbi.Level;
			// The server's DB_LEVEL_OK reply triggers the member login in netdb_handleData.
			CNetworkDB.getInstance().updateLevel(id, lvl);
		}
	}
	
	@Override
	public void netdb_onClose() {
	
	}
	
	@Override
	public void netdb_onCloseForcibly() {
	
	}
	
	@Override
	public void netdb_handleData(byte[] buff) {
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);
		
		switch(h.PktKind) {
		case Protocol.DB_CODE: {						
			// The DB connection is closed before the code is read; the next step opens it again in
			// another mode.
			CNetworkDB.getInstance().close();
			_dbCode.unpack(buff);					
			}
		break;
		case Protocol.DB_LEVEL_OK: {
						
			// 로그인하자!!
							
			String sid = _e_uid.getText().toString();
			String spwd = _e_pwd.getText().toString();			
			
			// Logs in again after the level update; DB_LOGIN_OK then finds a nonzero level and
			// goes on to openNetwork.
			CNetworkDB.getInstance().loginDbMo(sid, spwd);
			
			}
		break;				

		}
	}
	
	@Override
	public void netdb_handleUI(int kind) {
		COroBaduk.__stop_nipp();
		
		switch (kind) {
		case Protocol.DB_CODE: {
			// The open mode tells which request this DB_CODE answers.
			int openMode = CNetworkDB.getInstance().getOpenMode();
			if (openMode == NETDB_OPEN_SERVER_LIST) {
				if (CMyInfo._isguest) {	
					// 게스트
					CMyInfo.setGameServer();
					
					String addr = CMyInfo.getCurServerAddr(true);
					CNetwork.getInstance().open(addr, 7002);
				}
				else {
					CNetworkDB.getInstance().open(NETDB_OPEN_LOGIN);
				}
			}
			else if (openMode == NETDB_OPEN_LOGIN) {
				
				String lstr = "";
				// Any code other than a wrong password shows the invalid-id message.
				if (_dbCode.Code == Protocol.CODE_NO_ID){
					lstr = CUtils.localString(R.string.MSG_INVALID_ID, "아이디가 올바르지 않습니다.");
				} else if (_dbCode.Code == Protocol.CODE_WRONG_PWD){
					lstr = CUtils.localString(R.string.MSG_INVALID_PWD, "비밀번호가 올바르지 않습니다.");
				} else {
					lstr = CUtils.localString(R.string.MSG_INVALID_ID, "아이디가 올바르지 않습니다.");
				}				
				CPayMsg mbox = new CPayMsg(CPayMsg.MBS_OK, 0, lstr);
				mbox.show();				
							
				// 에러처리
				}
			}							
			break;		
			
		case Protocol.DB_LOGIN_OK:	// 로그인 성공
					
						CNetworkDB.getInstance().close();
						
						// When isWarningUser returns 2, only the message is shown and no game
						// connection is made.
						if (CMyInfo.isWarningUser() == 2) {
							String lstr = CUtils.localString(R.string.MSG_INVALID_USER, "해당 아이디는 이용정지 상태입니다.");
							CPayMsg mbox = new CPayMsg(CPayMsg.MBS_OK, 0, lstr);
							mbox.show();
							
							return;
						}
						
						// 게임서버접속...   				    			    		
						String sid = _e_uid.getText().toString();
						String spwd = _e_pwd.getText().toString();	
						CMyInfo.saveMyAccount(sid, spwd);
						
						// A level of 0 sends the user to the level choice first, whose OK reopens
						// the DB in new-level mode.
						if (CMyInfo._dbi.Level == 0) {
							choiceLevel(sid);
						}
						else {
							openNetwork();
						}
						
						break; 		      
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the root activity's exit state before closing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			COroBaduk.__getRootActivity().setSysState(COroBaduk.SYS_EXIT);
			
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
