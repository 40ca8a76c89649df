/*
 * Every packet type extends THeadPkt, whose unpack and pack handle the 8-byte head and call the
 * subclass's read and write for the body. A subclass therefore lists its fields in the same wire
 * order in both methods. readPacket frames packets off the socket, TListPkt repeats an item type's
 * body after a short count, and readStr and writeStr carry the strings.
 */
package cn.com.galvevio.sinaweiqi.network;

import cn.com.galvevio.sinaweiqi.base.CUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Packets of the DB server and the game server. A packet is its whole length (int), its kind
 * (int) and its body. Numbers are big-endian; a string is its byte length (short) and its bytes
 * in CUtils.getEncoder()'s charset.
 */
public class Protocol {

	// DB server
	public static final int DB_SVRINFO_REQ	= 10001;	// head only
	public static final int DB_SVRINFO		= 10002;	// TSvrInfo, one per game server
	public static final int DB_CODE			= 10015;	// TDBCodePkt: ends the server list, or a failed login
	public static final int DB_LOGIN_REQ	= 10016;	// TLoginPkt
	public static final int DB_LOGIN_OK		= 10020;	// TDBInfo
	public static final int DB_LEVEL_REQ	= 53035;	// TLoginPkt with the chosen level
	public static final int DB_LEVEL_OK		= 53040;	// head only
	public static final int CODE_WRONG_PWD	= 10005;
	public static final int CODE_NO_ID		= 10010;

	// game server
	public static final int LOGIN_REQ		= 22010;	// TLoginPkt
	public static final int LOGIN_OK		= 22020;	// TMODURec of the member
	public static final int GUEST_REQ		= 36000;	// head only
	public static final int GUEST_OK		= 36005;	// TMODURec of the guest
	public static final int PING			= 40001;	// head only, no answer
	public static final int USERS_REQ		= 40010;	// head only
	public static final int USERS			= 40011;	// TListPkt of TMODURec: the waiting users
	public static final int GAMES_REQ		= 40020;
	public static final int GAMES			= 40021;	// TListPkt of TGameRec
	public static final int LIVES_REQ		= 40030;
	public static final int LIVES			= 40031;	// TListPkt of TGameRec
	public static final int AUTO_REQ		= 40040;	// head only, no answer
	public static final int PAY_OK			= 40050;	// head only, no answer

	public static class THeadPkt {
		public int PktLen;
		public int PktKind;

		public void unpack(byte[] buff) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(buff));
			try {
				PktLen = in.readInt();
				PktKind = in.readInt();
				// The body is read from byte 8 on; a packet too short for its fields raises
				// EOFException, rethrown as IllegalArgumentException naming the kind.
				read(in);
			} catch (IOException e) {
				throw new IllegalArgumentException("short packet of kind " + PktKind, e);
			}
		}

		public byte[] pack(int kind) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			try {
				// Zero holds the place of the length, which is overwritten once the total size is
				// known.
				out.writeInt(0);
				out.writeInt(kind);
				write(out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			byte[] buff = b.toByteArray();
			// Writes the real length over the first int: a TLoginPkt whose Id encodes to 2 bytes,
			// with an empty Pwd, packs to 8 + (2+2) + (2+0) + 1 = 15 bytes.
			ByteBuffer.wrap(buff).putInt(buff.length);
			return buff;
		}

		/**
		 * Empty for a head-only packet; subclasses override both with the same fields in the same
		 * order.
		 */
		void read(DataInputStream in) throws IOException {}
		void write(DataOutputStream out) throws IOException {}
	}

	/** Reads one whole packet. */
	public static byte[] readPacket(DataInputStream in) throws IOException {
		int len = in.readInt();
		// The length counts itself and the kind, so a value under 8 cannot be a packet; the
		// IOException ends the reader's loop.
		if (len < 8)	throw new IOException("bad packet length " + len);
		byte[] buff = new byte[len];
		// The length already read is put back at the start, so the buffer is the whole packet
		// THeadPkt.unpack expects, and the rest is read in after it.
		ByteBuffer.wrap(buff).putInt(len);
		// readFully blocks until len - 4 bytes arrive, or throws EOFException if the stream ends
		// first.
		in.readFully(buff, 4, len - 4);
		return buff;
	}

	static String readStr(DataInputStream in) throws IOException {
		// The length is read as a signed short, so a string carries at most 32767 bytes.
		byte[] b = new byte[in.readShort()];
		in.readFully(b);
		return new String(b, CUtils.getEncoder());
	}

	static void writeStr(DataOutputStream out, String s) throws IOException {
		// Encoded first so the prefix counts bytes, not characters.
		byte[] b = s.getBytes(CUtils.getEncoder());
		out.writeShort(b.length);
		out.write(b);
	}

	/** A DB result code; Text is the newest app version when it ends the server list. */
	public static class TDBCodePkt extends THeadPkt {
		public int Code;
		/**
		 * Starts empty so a packet built for sending writes an empty string where it would
		 * otherwise hit null.
		 */
		public String Text = "";

		void read(DataInputStream in) throws IOException { Code = in.readInt(); Text = readStr(in); }
		void write(DataOutputStream out) throws IOException { out.writeInt(Code); writeStr(out, Text); }
	}

	public static class TLoginPkt extends THeadPkt {
		public String Id = "";
		public String Pwd = "";
		public byte Level;

		void read(DataInputStream in) throws IOException { Id = readStr(in); Pwd = readStr(in); Level = in.readByte(); }
		void write(DataOutputStream out) throws IOException { writeStr(out, Id); writeStr(out, Pwd); out.writeByte(Level); }
	}

	/** A game server: its name for members and for guests, and its address. */
	public static class TSvrInfo extends THeadPkt {
		public String Name = "";
		public String GuestName = "";
		public String Addr = "";

		void read(DataInputStream in) throws IOException { Name = readStr(in); GuestName = readStr(in); Addr = readStr(in); }
		void write(DataOutputStream out) throws IOException { writeStr(out, Name); writeStr(out, GuestName); writeStr(out, Addr); }
	}

	/** A member's DB record. Level: 33 and up are dan (Level - 32), 1..25 gyup, 0 not chosen yet. */
	public static class TDBInfo extends THeadPkt {
		public byte Level;
		public byte Warning;	// 2: suspended
		public int Rights;		// bit k set: the member may use kind k (CMyInfo.canAccess)
		public String Nick = "";

		void read(DataInputStream in) throws IOException { Level = in.readByte(); Warning = in.readByte(); Rights = in.readInt(); Nick = readStr(in); }
		void write(DataOutputStream out) throws IOException { out.writeByte(Level); out.writeByte(Warning); out.writeInt(Rights); writeStr(out, Nick); }
	}

	/** A user on the game server. */
	public static class TMODURec extends THeadPkt {
		public String Name = "";
		public String Nick = "";
		public byte Level;
		public byte Country;
		public byte State;

		void read(DataInputStream in) throws IOException { Name = readStr(in); Nick = readStr(in); Level = in.readByte(); Country = in.readByte(); State = in.readByte(); }
		void write(DataOutputStream out) throws IOException { writeStr(out, Name); writeStr(out, Nick); out.writeByte(Level); out.writeByte(Country); out.writeByte(State); }
	}

	/** A game being played, or a live broadcast. */
	public static class TGameRec extends THeadPkt {
		public int No;
		public String Title = "";
		public String Black = "";
		public String White = "";

		void read(DataInputStream in) throws IOException { No = in.readInt(); Title = readStr(in); Black = readStr(in); White = readStr(in); }
		void write(DataOutputStream out) throws IOException { out.writeInt(No); writeStr(out, Title); writeStr(out, Black); writeStr(out, White); }
	}

	public static class TListPkt<T extends THeadPkt> extends THeadPkt {
		public final ArrayList<T> Items = new ArrayList<T>();
		/**
		 * Kept because the generic type is erased at run time; each item is made from it through
		 * its no-argument constructor.
		 */
		final Class<T> _cls;

		public TListPkt(Class<T> cls) {
			_cls = cls;
		}

		void read(DataInputStream in) throws IOException {
			// Counts down from the short count, so a count of 0 leaves Items empty.
			for (int n = in.readShort(); n > 0; n--) {
				try {
					// Only the item's body is read, since items in a list carry no head of their
					// own.
					T t = _cls.getDeclaredConstructor().newInstance();
					t.read(in);
					Items.add(t);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}

		void write(DataOutputStream out) throws IOException {
			out.writeShort(Items.size());
			// Items go out as bodies only, matching read.
			for (T t : Items)	t.write(out);
		}
	}
}
