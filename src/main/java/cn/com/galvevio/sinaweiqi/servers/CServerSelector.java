/*
 * Lists the game servers in CMyInfo._servers, with guest names for guests and member names for
 * members. A click stores the row's position as the current server, asks the root activity to
 * reconnect, and closes this screen.
 */
package cn.com.galvevio.sinaweiqi.servers;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CMyInfo;
import cn.com.galvevio.sinaweiqi.base.CUtils;
import cn.com.galvevio.sinaweiqi.network.Protocol;

/** The game servers; the chosen one becomes current and the user logs in again onto it. */
public class CServerSelector extends CBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayAdapter<String> rows = setTitledList(CUtils.localString(R.string.H_SERVERS, "서버이동"));
		for (Protocol.TSvrInfo s : CMyInfo._servers) {
			// Rows are added in the order of _servers, so a row's position equals the server's
			// index there.
			rows.add(CMyInfo._isguest ? s.GuestName : s.Name);
		}
		((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Works as an index into CMyInfo._servers because the rows follow that list's
				// order.
				CMyInfo._curServer = position;
				COroBaduk.__getRootActivity().onReConnect();
				finish();
			}
		});
	}
}
