/*
 * Reuses the games screen whole, changing only the title and the packet kind, so LIVES lists fill
 * its rows and GAMES lists are ignored.
 */
package cn.com.galvevio.sinaweiqi.live;

import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CUtils;
import cn.com.galvevio.sinaweiqi.games.CGamesView;
import cn.com.galvevio.sinaweiqi.network.Protocol;

/** The live broadcasts: the games screen, fed by the lives update. */
public class CLiveView extends CGamesView {

	@Override
	protected String title() {
		return CUtils.localString(R.string.H_LIVE, "생중계");
	}

	@Override
	protected int listKind() {
		return Protocol.LIVES;
	}
}
