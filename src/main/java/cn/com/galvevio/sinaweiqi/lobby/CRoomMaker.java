/*
 * Fills the layout's CRoomMakerList once, at creation, from the waiting users CMyInfo holds at
 * that moment; USERS packets that arrive later do not change it.
 */
package cn.com.galvevio.sinaweiqi.lobby;

import android.os.Bundle;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CMyInfo;
import cn.com.galvevio.sinaweiqi.base.CUtils;
import cn.com.galvevio.sinaweiqi.network.Protocol;

import java.util.ArrayList;

/** Making a room: the waiting users, each with flag and name and level, to pick an opponent from. */
public class CRoomMaker extends CBaseActivity {

	CRoomMakerList _list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledContent(R.layout.cmakeroom, CUtils.localString(R.string.MSG_ROOMMAKER_TITLE, "방만들기"));

		_list = (CRoomMakerList) findViewById(R.id.roommakerlist);
		ArrayList<Protocol.TMODURec> users = CMyInfo._waitUsers;
		for (int i = 0; i < users.size(); i++) {
			Protocol.TMODURec u = users.get(i);
			// Passes the row index, the user's country byte, a label of nick and level text joined
			// by a space, and the record itself.
			_list.AddList(i, u.Country, u.Nick + " " + CMyInfo.levelText(u.Level), u);
		}
	}
}
