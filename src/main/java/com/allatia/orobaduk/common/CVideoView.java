/*
 * Shows one video full screen: it builds a VideoView as the whole content, attaches playback
 * controls, loads the URI from the V_URL extra and starts playing at once.
 */
package com.allatia.orobaduk.common;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.com.galvevio.sinaweiqi.CBaseActivity;

/** Plays the video at the V_URL extra, full screen with the player's controls. */
public class CVideoView extends CBaseActivity {

	/**
	 * Left public so callers can read the view's loaded URI after the screen starts.
	 */
	public VideoView _video = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is built in code, not from a layout, so it alone fills the window.
		_video = new VideoView(this);
		setContentView(_video);
		_video.setMediaController(new MediaController(this));
		_video.setVideoURI(Uri.parse(getIntent().getStringExtra("V_URL")));
		_video.start();
	}
}
