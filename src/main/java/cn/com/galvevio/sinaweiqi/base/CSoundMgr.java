/*
 * Keeps one shared SoundPool of up to four streams. close releases it and drops the instance, so a
 * later getInstance builds a fresh pool.
 */
package cn.com.galvevio.sinaweiqi.base;

import android.media.SoundPool;

/** The app's sound pool, released when the home finishes. */
public class CSoundMgr {

	static CSoundMgr _instance = null;

	public SoundPool _pool = new SoundPool.Builder().setMaxStreams(4).build();

	public static synchronized CSoundMgr getInstance() {
		if (_instance == null)	_instance = new CSoundMgr();
		return _instance;
	}

	public void close() {
		if (_pool != null) {
			_pool.release();
			_pool = null;
		}
		_instance = null;
	}
}
