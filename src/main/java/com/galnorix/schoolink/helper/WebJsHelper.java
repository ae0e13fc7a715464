package com.galnorix.schoolink.helper;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebView;

/** Not yet written (see README). */
public class WebJsHelper extends Activity {
	protected WebView webview;
	protected MediaPlayer mMediaPlayer = new MediaPlayer();
	protected String Media_url;

	public Intent openFile(String filePath) {
		return new Intent(Intent.ACTION_VIEW);
	}
}
