/*
 * A singleton that keeps one socket at a time. open closes any old link, stores the new socket in
 * _sock and starts a thread that connects, reports OPEN and then reads packets until an
 * IOException. Every hook goes through post or call, which pick the top activity at the moment
 * they run. _sock marks the current link, and a thread whose socket is no longer _sock reports
 * nothing. Requests are packed and queued on _writer, and the periodic ones are CScheduler tasks
 * kept under a name.
 */
package cn.com.galvevio.sinaweiqi.network;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.base.CMyInfo;
import cn.com.galvevio.sinaweiqi.base.CScheduler;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The link to the game server. It connects and reads on its own thread and writes on another.
 * Each packet is stored in CMyInfo where it tells about the user, then handed to the top activity:
 * net_handleData on the reader thread, then net_handleUI on the main thread, as are net_onOpen and
 * the close hooks. A link closed by close() calls no hook.
 */
public class CNetwork {

	/**
	 * Codes the threads hand to call; any code above CLOSE ends in the forced-close hook.
	 */
	static final int OPEN = 0, DATA = 1, UI = 2, CLOSE = 3, CLOSE_FORCIBLY = 4;
	static final int PING_TICKS = 30, UPDATE_TICKS = 5;
	/**
	 * One thread for every write, so packets leave in the order send queued them; it is static, so
	 * the DB link shares it too.
	 */
	static final ExecutorService _writer = Executors.newSingleThreadExecutor();

	static CNetwork _instance = null;

	volatile Socket _sock = null;
	int _openMode = 1;	// what the open hook gets when the link is up

	public static synchronized CNetwork getInstance() {
		if (_instance == null)	_instance = new CNetwork();
		return _instance;
	}

	/** False when there is no address; else the open hook follows, with 0 when it cannot connect. */
	public boolean open(final String addr, final int port) {
		// Closing first clears _sock, so an old reader fails and stays silent because its socket
		// is no longer current.
		close();
		if (addr == null || addr.length() == 0)	return false;
		final Socket s = new Socket();
		// Set before the thread starts, so link already sees s as current.
		_sock = s;
		new Thread(new Runnable() {
			public void run() { link(s, addr, port); }
		}, getClass().getSimpleName()).start();
		return true;
	}

	public boolean isConnected() {
		Socket s = _sock;
		// A Java socket still reports connected after close, but close clears _sock, so a closed
		// link reads false here.
		return s != null && s.isConnected();
	}

	public void close() {
		Socket s = _sock;
		// Clearing _sock before closing marks the drop as deliberate, so the reader's failure
		// calls no hook.
		_sock = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	void link(Socket s, String addr, int port) {
		try {
			// Waits up to 5000 ms for the connection.
			s.connect(new InetSocketAddress(addr, port), 5000);
		} catch (IOException e) {
			// Only the current link reports; one that close() or a later open replaced meanwhile
			// stays silent.
			if (s == _sock) {
				_sock = null;
				post(OPEN, 0);
			}
			return;
		}
		post(OPEN, _openMode);
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				byte[] buff = Protocol.readPacket(in);
				// The kind is the second int, in bytes 4 to 7, right after the length.
				int kind = ByteBuffer.wrap(buff).getInt(4);
				// CMyInfo is updated first, so both of the activity's hooks see the new state;
				// net_handleData runs here on the reader thread, and net_handleUI runs later on
				// the main thread.
				received(kind, buff);
				CBaseActivity a = COroBaduk.__getTopActivity();
				// The top activity is looked up per packet and may be null; the UI hook looks it
				// up again and may reach a different one.
				if (a != null)	call(a, DATA, kind, buff);
				post(UI, kind);
			}
		} catch (IOException e) {
			if (s == _sock) {
				_sock = null;
				// Reading past the end of the stream raises EOFException and reports CLOSE; any
				// other error, a bad length from readPacket included, reports a forced close.
				post(e instanceof EOFException ? CLOSE : CLOSE_FORCIBLY, 0);
			}
		}
	}

	void post(final int what, final int arg) {
		COroBaduk.__gHandler.post(new Runnable() {
			public void run() {
				CBaseActivity a = COroBaduk.__getTopActivity();
				// The activity is chosen when the runnable runs, not when it was posted.
				if (a != null)	call(a, what, arg, null);
			}
		});
	}

	void call(CBaseActivity a, int what, int arg, byte[] data) {
		switch (what) {
		case OPEN:	a.net_onOpen(arg);			break;
		case DATA:	a.net_handleData(data);		break;
		case UI:	a.net_handleUI(arg);		break;
		case CLOSE:	a.net_onClose();			break;
		default:	a.net_onCloseForcibly();	break;
		}
	}

	/** Keeps what a packet tells about this user and the waiting users. */
	void received(int kind, byte[] buff) {
		if (kind == Protocol.LOGIN_OK || kind == Protocol.GUEST_OK) {
			Protocol.TMODURec me = new Protocol.TMODURec();
			me.unpack(buff);
			CMyInfo._me = me;
			CMyInfo._state = me.State;
			// A guest gets an empty DB record in place of whatever a member login stored.
			if (kind == Protocol.GUEST_OK)	CMyInfo._dbi = new Protocol.TDBInfo();
			// 1 for a member, 2 for a guest.
			CMyInfo._identy = (kind == Protocol.LOGIN_OK) ? 1 : 2;
		}
		else if (kind == Protocol.USERS) {
			Protocol.TListPkt<Protocol.TMODURec> users = new Protocol.TListPkt<Protocol.TMODURec>(Protocol.TMODURec.class);
			users.unpack(buff);
			// Replaced whole, so code still holding the old list sees it unchanged.
			CMyInfo._waitUsers = users.Items;
		}
	}

	void send(final byte[] buff) {
		// The socket is read once, so a later close or open does not redirect this write; with no
		// link the packet is dropped.
		final Socket s = _sock;
		if (s == null)	return;
		_writer.execute(new Runnable() {
			public void run() {
				try {
					s.getOutputStream().write(buff);
				} catch (IOException e) {
					// the reader sees the link end and reports it
				}
			}
		});
	}

	Runnable request(final int kind) {
		return new Runnable() {
			// Packs a head-only packet of 8 bytes: the length 8, then the kind.
			public void run() { send(new Protocol.THeadPkt().pack(kind)); }
		};
	}

	public void loginMo() {
		Protocol.TLoginPkt p = new Protocol.TLoginPkt();
		p.Id = CMyInfo.getMyId();
		p.Pwd = CMyInfo.getMyPwd();
		send(p.pack(Protocol.LOGIN_REQ));
	}

	public void loginGuest() {
		request(Protocol.GUEST_REQ).run();
	}

	public void startPing() {
		CScheduler.getInstance().add("ping", PING_TICKS, request(Protocol.PING));
	}

	/** The waiting users, every UPDATE_TICKS ticks from the next one. */
	public void startUpdateUsers(boolean bNow) {
		CScheduler.getInstance().add("users", UPDATE_TICKS, request(Protocol.USERS_REQ));
	}

	public void startUpdateGames() {
		CScheduler.getInstance().add("games", UPDATE_TICKS, request(Protocol.GAMES_REQ));
	}

	public void stopUpdateGames() {
		CScheduler.getInstance().remove("games");
	}

	public void startUpdateLives() {
		CScheduler.getInstance().add("lives", UPDATE_TICKS, request(Protocol.LIVES_REQ));
	}

	public void stopUpdateLives() {
		CScheduler.getInstance().remove("lives");
	}

	/** Ends the ping and every update; CScheduler.start() begins them anew at the next login. */
	public void stopAllUpdate() {
		CScheduler.getInstance().stop();
	}

	public void sendAuto() {
		request(Protocol.AUTO_REQ).run();
	}

	public void sendPayOk() {
		request(Protocol.PAY_OK).run();
	}
}
