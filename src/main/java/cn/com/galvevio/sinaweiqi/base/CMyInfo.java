/*
 * Keeps the user's session in static fields that the screens read and the network code fills:
 * identity kind, state, the member's DB record and user record, the server list with the chosen
 * index, waiting users and two chat lists. Helpers turn these into display text, such as the state
 * name, the level with its dan or gyup suffix and the server name. canAccess checks a service
 * against the connection and the rights bits. The saved account goes through CDBHandler, so those
 * calls need the home activity created first.
 */
package cn.com.galvevio.sinaweiqi.base;

import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.network.CNetwork;
import cn.com.galvevio.sinaweiqi.network.Protocol;

import com.allatia.orobaduk.common.CPayMsg;

import java.util.ArrayList;

/**
 * What the app knows of its user: language, login kind and record, the DB record of a member, the
 * saved account, the game servers and the current one, the waiting users and the chat lines.
 */
public class CMyInfo {

	public static int		_lang = 0;
	public static boolean	_isguest = false;
	/** -1 until the user is known; 0 single mode, 1 member, 2 guest. */
	public static int		_identy = -1;
	/** The user's state on the game server, an index of R.array.USER_STATES. */
	public static int		_state = 0;
	public static Protocol.TDBInfo	_dbi = new Protocol.TDBInfo();
	public static Protocol.TMODURec	_me = new Protocol.TMODURec();

	public static final ArrayList<Protocol.TSvrInfo> _servers = new ArrayList<Protocol.TSvrInfo>();
	public static int		_curServer = 0;
	public static volatile ArrayList<Protocol.TMODURec> _waitUsers = new ArrayList<Protocol.TMODURec>();

	public static final ArrayList<String> _chatArray1 = new ArrayList<String>();
	public static final ArrayList<String> _chatArray2 = new ArrayList<String>();

	public static boolean didIdentified() {
		return _identy >= 0;
	}

	public static boolean isSingleMode() {
		return _identy == 0;
	}

	public static String getMyState() {
		String[] states = COroBaduk.__getRootActivity().getResources().getStringArray(R.array.USER_STATES);
		// A state outside the array's range gives an empty string.
		return (_state >= 0 && _state < states.length) ? states[_state] : "";
	}

	/** The user's id on the game server. */
	public static String getMyName() {
		return _me.Name;
	}

	/** The name shown to the user. */
	public static String getMyName2() {
		return _me.Nick;
	}

	public static String getMyLevel() {
		return levelText(_me.Level);
	}

	/** 33 and up: (level - 32) dan; 1 to 32: gyup; else none. */
	public static String levelText(int level) {
		// Example: level 35 gives 3 with the dan suffix, 10 gives 10 with the gyup suffix, and 0
		// or less gives an empty string.
		if (level > 32)	return (level - 32) + CUtils.localString(R.string.LVL_DAN, "단");
		if (level > 0)	return level + CUtils.localString(R.string.LVL_GYUP, "급");
		return "";
	}

	public static int isWarningUser() {
		return _dbi.Warning;
	}

	/**
	 * Whether the user may use a kind of service (17 make room, 4 auto match): only with the game
	 * server connected and the member's right to it; otherwise a message box says why not.
	 */
	public static boolean canAccess(int kind) {
		String msg = null;
		if (!CNetwork.getInstance().isConnected()) {
			msg = CUtils.localString(R.string.MSG_CONNECTION_END, "서버와의 접속이 끊어졌습니다.");
		}
		else if ((_dbi.Rights & (1 << kind)) == 0) {
			msg = CUtils.localString(R.string.MSG_NO_RIGHT, "이용 권한이 없습니다.");
		}
		if (msg == null)	return true;
		// The connection is checked first, so a disconnected user sees the connection message even
		// without the right.
		new CPayMsg(CPayMsg.MBS_OK, 0, msg).show();
		return false;
	}

	public static String getMyId() {
		return CDBHandler.getInstance().get("my_id", "");
	}

	public static String getMyPwd() {
		return CDBHandler.getInstance().get("my_pwd", "");
	}

	public static void saveMyAccount(String id, String pwd) {
		CDBHandler.getInstance().put("my_id", id);
		CDBHandler.getInstance().put("my_pwd", pwd);
	}

	/** Keeps the chosen server while the list has it, else takes the first. */
	public static void setGameServer() {
		// Example: with three servers, an index of 5 or -1 resets to 0, and 2 is kept.
		if (_curServer < 0 || _curServer >= _servers.size())	_curServer = 0;
	}

	/** Guests and members reach a server at the same address; only its name differs. */
	public static String getCurServerAddr(boolean isGuest) {
		// Both getters assume _curServer is in range, which setGameServer makes sure of; an empty
		// list gives an empty string.
		return _servers.isEmpty() ? "" : _servers.get(_curServer).Addr;
	}

	public static String getCurServerName(boolean isGuest) {
		if (_servers.isEmpty())	return "";
		Protocol.TSvrInfo s = _servers.get(_curServer);
		return isGuest ? s.GuestName : s.Name;
	}

	public static void clearChatArray(int which) {
		(which == 1 ? _chatArray1 : _chatArray2).clear();
	}
}
