/*
 * Lists the games in play, one text row each, and refreshes them while the screen is in front.
 * Each packet arrives twice: net_handleData, on the reader thread, parses a list of the kind
 * listKind() names into _games. net_handleUI, on the main thread, then rebuilds _rows from _games.
 * Subclasses change only the kind and the title to reuse the screen.
 */
package cn.com.galvevio.sinaweiqi.games;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CUtils;
import cn.com.galvevio.sinaweiqi.network.Protocol;

import java.util.ArrayList;

/**
 * The games being played. While shown, the games update runs (COroBaduk.startUpdateData) and
 * each list it brings replaces the rows.
 */
public class CGamesView extends CBaseActivity {

	ArrayAdapter<String> _rows = null;
	/**
	 * Volatile because the reader thread writes it and the main thread reads it; each packet swaps
	 * in a new list instead of changing the old one.
	 */
	volatile ArrayList<Protocol.TGameRec> _games = new ArrayList<Protocol.TGameRec>();

	protected String title() {
		return CUtils.localString(R.string.H_GAMES, "대국실");
	}

	/** The kind of packet that brings this screen's list. */
	protected int listKind() {
		return Protocol.GAMES;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_rows = setTitledList(title());
	}

	@Override
	protected void onResume() {
		super.onResume();
		COroBaduk.__getRootActivity().startUpdateData();
	}

	@Override
	protected void onPause() {
		COroBaduk.__getRootActivity().stopUpdateData();
		super.onPause();
	}

	@Override
	public void net_handleData(byte[] data) {
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(data);
		// The head is parsed first only to learn the kind; packets of other kinds are ignored.
		if (h.PktKind == listKind()) {
			Protocol.TListPkt<Protocol.TGameRec> list = new Protocol.TListPkt<Protocol.TGameRec>(Protocol.TGameRec.class);
			list.unpack(data);
			_games = list.Items;
		}
	}

	@Override
	public void net_handleUI(int kind) {
		if (kind != listKind())	return;
		_rows.clear();
		for (Protocol.TGameRec g : _games) {
			// For example, game 3 titled T with players B and W shows as "3. T  B vs W".
			_rows.add(g.No + ". " + g.Title + "  " + g.Black + " vs " + g.White);
		}
	}
}
