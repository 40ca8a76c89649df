/*
 * Runs the whole CNetwork link as a second singleton with its own socket, changing only which
 * hooks call invokes and what received stores. open(mode) stores the mode before opening so the
 * OPEN hook reports it. getSvrInfo empties CMyInfo._servers before asking, so the DB_SVRINFO
 * packets, one per server, rebuild the list in arrival order.
 */
package cn.com.galvevio.sinaweiqi.network;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CMyInfo;
import cn.com.galvevio.sinaweiqi.login.CLogin;

/**
 * The link to the DB server, at the address the settings (NETDB_ADDR, NETDB_PORT) give. It opens
 * in a mode, which netdb_onOpen gets back once connected (0 when it cannot connect), and keeps
 * the server list, the app version and the member's DB record in CMyInfo and CLogin before each
 * packet goes on to the netdb_* hooks.
 */
public class CNetworkDB extends CNetwork {

	static CNetworkDB _dbInstance = null;

	public static synchronized CNetworkDB getInstance() {
		if (_dbInstance == null)	_dbInstance = new CNetworkDB();
		return _dbInstance;
	}

	public boolean open(int mode) {
		COroBaduk root = COroBaduk.__getRootActivity();
		// Set before opening, so the reader thread's OPEN post carries this mode.
		_openMode = mode;
		// open returns false without connecting when the address string is empty.
		return open(root.getString(R.string.NETDB_ADDR), root.getResources().getInteger(R.integer.NETDB_PORT));
	}

	/** The mode of the last open, also after the link is closed. */
	public int getOpenMode() {
		return _openMode;
	}

	public void getSvrInfo() {
		// Cleared on the caller's thread before the request is queued, so the answers are added to
		// an empty list.
		CMyInfo._servers.clear();
		request(Protocol.DB_SVRINFO_REQ).run();
	}

	public void loginDbMo(String id, String pwd) {
		Protocol.TLoginPkt p = new Protocol.TLoginPkt();
		p.Id = id;
		p.Pwd = pwd;
		send(p.pack(Protocol.DB_LOGIN_REQ));
	}

	public void updateLevel(String id, byte lvl) {
		Protocol.TLoginPkt p = new Protocol.TLoginPkt();
		p.Id = id;
		// Only the id and the level are filled; Pwd goes out as an empty string.
		p.Level = lvl;
		send(p.pack(Protocol.DB_LEVEL_REQ));
	}

	@Override
	void call(CBaseActivity a, int what, int arg, byte[] data) {
		switch (what) {
		case OPEN:	a.netdb_onOpen(arg);			break;
		case DATA:	a.netdb_handleData(data);		break;
		case UI:	a.netdb_handleUI(arg);			break;
		case CLOSE:	a.netdb_onClose();				break;
		default:	a.netdb_onCloseForcibly();		break;
		}
	}

	@Override
	void received(int kind, byte[] buff) {
		if (kind == Protocol.DB_SVRINFO) {
			Protocol.TSvrInfo s = new Protocol.TSvrInfo();
			s.unpack(buff);
			CMyInfo._servers.add(s);
		}
		else if (kind == Protocol.DB_CODE) {
			Protocol.TDBCodePkt c = new Protocol.TDBCodePkt();
			c.unpack(buff);
			// An empty Text leaves the stored version as it was.
			if (c.Text.length() > 0)	CLogin._chkVerData = c.Text;
		}
		else if (kind == Protocol.DB_LOGIN_OK) {
			Protocol.TDBInfo dbi = new Protocol.TDBInfo();
			dbi.unpack(buff);
			CMyInfo._dbi = dbi;
		}
	}
}
