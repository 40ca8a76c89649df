/*
 * Stand-in for the DB server and the game server (stubs/; a game's servers are not rebuilt). It
 * speaks the packets of network.Protocol on this machine: the DB server on 7001 (the NETDB_PORT
 * setting), the game server on 7002. Its data file lists the game servers, the member accounts,
 * the games and the live broadcasts. It checks logins against the accounts, saves a chosen level,
 * lists the users connected to it, and records pings, update requests, auto-match requests and
 * payment reports in _log.
 */
package cn.com.galvevio.sinaweiqi.stub;

import cn.com.galvevio.sinaweiqi.network.Protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CStubServer {

	public static final int DB_PORT = 7001, GAME_PORT = 7002;

	public String _version = "";
	final List<Protocol.TSvrInfo> _servers = new ArrayList<Protocol.TSvrInfo>();
	final Map<String, String> _passwords = new HashMap<String, String>();
	final Map<String, Protocol.TDBInfo> _accounts = new ConcurrentHashMap<String, Protocol.TDBInfo>();
	final Map<String, Byte> _countries = new HashMap<String, Byte>();
	final Protocol.TListPkt<Protocol.TGameRec> _games = new Protocol.TListPkt<Protocol.TGameRec>(Protocol.TGameRec.class);
	final Protocol.TListPkt<Protocol.TGameRec> _lives = new Protocol.TListPkt<Protocol.TGameRec>(Protocol.TGameRec.class);
	final Map<Socket, Protocol.TMODURec> _online = new ConcurrentHashMap<Socket, Protocol.TMODURec>();
	/** What the clients asked for, as "kind user": ping, users, games, lives, auto, payok. */
	public final List<String> _log = Collections.synchronizedList(new ArrayList<String>());
	final List<ServerSocket> _listeners = new ArrayList<ServerSocket>();
	int _guests = 0;

	public CStubServer(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f[0].equals("version")) {
				_version = f[1];
			}
			else if (f[0].equals("server")) {
				Protocol.TSvrInfo s = new Protocol.TSvrInfo();
				s.Name = f[1];
				s.GuestName = f[2];
				s.Addr = f[3];
				_servers.add(s);
			}
			else if (f[0].equals("member")) {
				Protocol.TDBInfo a = new Protocol.TDBInfo();
				a.Nick = f[3];
				a.Level = Byte.parseByte(f[4]);
				a.Warning = Byte.parseByte(f[5]);
				for (String k : f[6].split(",")) {
					if (!k.equals("-"))	a.Rights |= 1 << Integer.parseInt(k);
				}
				_passwords.put(f[1], f[2]);
				_accounts.put(f[1], a);
				_countries.put(f[1], Byte.parseByte(f[7]));
			}
			else if (f[0].equals("game") || f[0].equals("live")) {
				Protocol.TGameRec g = new Protocol.TGameRec();
				g.No = Integer.parseInt(f[1]);
				g.Title = f[2];
				g.Black = f[3];
				g.White = f[4];
				(f[0].equals("game") ? _games : _lives).Items.add(g);
			}
		}
	}

	public CStubServer start() throws IOException {
		listen(DB_PORT, true);
		listen(GAME_PORT, false);
		return this;
	}

	public void stop() {
		for (ServerSocket ss : _listeners) {
			close(ss);
		}
		for (Socket s : _online.keySet()) {
			close(s);
		}
	}

	/** Ends a user's link to the game server, as a server that drops it. */
	public void drop(String id) {
		for (Map.Entry<Socket, Protocol.TMODURec> e : _online.entrySet()) {
			if (e.getValue().Name.equals(id))	close(e.getKey());
		}
	}

	void listen(int port, final boolean db) throws IOException {
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		// Binds to the loopback address only, so only clients on this machine can connect, unlike
		// a game's real servers, which take players over the network.
		ss.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		_listeners.add(ss);
		thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = ss.accept();
						thread(new Runnable() {
							public void run() { serve(s, db); }
						});
					}
				} catch (IOException e) {
					// stopped
				}
			}
		});
	}

	void serve(Socket s, boolean db) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] buff = Protocol.readPacket(in);
				Protocol.THeadPkt h = new Protocol.THeadPkt();
				h.unpack(buff);
				if (db)	db(h.PktKind, buff, out);
				else	game(s, h.PktKind, buff, out);
			}
		} catch (IOException e) {
			// the client left, or the link was closed here
		} finally {
			_online.remove(s);
			close(s);
		}
	}

	void db(int kind, byte[] buff, OutputStream out) throws IOException {
		Protocol.TLoginPkt p = new Protocol.TLoginPkt();
		if (kind == Protocol.DB_SVRINFO_REQ) {
			for (Protocol.TSvrInfo s : _servers) {
				out.write(s.pack(Protocol.DB_SVRINFO));
			}
			code(out, 0, _version);
		}
		else if (kind == Protocol.DB_LOGIN_REQ) {
			p.unpack(buff);
			Protocol.TDBInfo a = _accounts.get(p.Id);
			if (a == null)								code(out, Protocol.CODE_NO_ID, "");
			else if (!_passwords.get(p.Id).equals(p.Pwd))	code(out, Protocol.CODE_WRONG_PWD, "");
			else										out.write(a.pack(Protocol.DB_LOGIN_OK));
		}
		else if (kind == Protocol.DB_LEVEL_REQ) {
			p.unpack(buff);
			Protocol.TDBInfo a = _accounts.get(p.Id);
			if (a == null) {
				code(out, Protocol.CODE_NO_ID, "");
			}
			else {
				a.Level = p.Level;
				out.write(new Protocol.THeadPkt().pack(Protocol.DB_LEVEL_OK));
			}
		}
	}

	void code(OutputStream out, int code, String text) throws IOException {
		Protocol.TDBCodePkt c = new Protocol.TDBCodePkt();
		c.Code = code;
		c.Text = text;
		out.write(c.pack(Protocol.DB_CODE));
	}

	void game(Socket s, int kind, byte[] buff, OutputStream out) throws IOException {
		Protocol.TMODURec me = _online.get(s);
		String who = (me == null) ? "-" : me.Name;
		if (kind == Protocol.LOGIN_REQ) {
			Protocol.TLoginPkt p = new Protocol.TLoginPkt();
			p.unpack(buff);
			Protocol.TDBInfo a = _accounts.get(p.Id);
			if (a == null || !_passwords.get(p.Id).equals(p.Pwd) || a.Warning == 2)	throw new IOException("login refused");
			me = new Protocol.TMODURec();
			me.Name = p.Id;
			me.Nick = a.Nick;
			me.Level = a.Level;
			me.Country = _countries.get(p.Id);
			_online.put(s, me);
			out.write(me.pack(Protocol.LOGIN_OK));
		}
		else if (kind == Protocol.GUEST_REQ) {
			me = new Protocol.TMODURec();
			synchronized (this) {
				_guests++;
				me.Name = "guest" + _guests;
				me.Nick = "손님" + _guests;
			}
			_online.put(s, me);
			out.write(me.pack(Protocol.GUEST_OK));
		}
		else if (kind == Protocol.USERS_REQ) {
			Protocol.TListPkt<Protocol.TMODURec> users = new Protocol.TListPkt<Protocol.TMODURec>(Protocol.TMODURec.class);
			users.Items.addAll(_online.values());
			_log.add("users " + who);
			out.write(users.pack(Protocol.USERS));
		}
		else if (kind == Protocol.GAMES_REQ || kind == Protocol.LIVES_REQ) {
			boolean games = (kind == Protocol.GAMES_REQ);
			_log.add((games ? "games " : "lives ") + who);
			out.write((games ? _games : _lives).pack(games ? Protocol.GAMES : Protocol.LIVES));
		}
		else if (kind == Protocol.PING)		_log.add("ping " + who);
		else if (kind == Protocol.AUTO_REQ)	_log.add("auto " + who);
		else if (kind == Protocol.PAY_OK)	_log.add("payok " + who);
	}

	static void thread(Runnable r) {
		Thread t = new Thread(r, "CStubServer");
		t.setDaemon(true);
		t.start();
	}

	static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
