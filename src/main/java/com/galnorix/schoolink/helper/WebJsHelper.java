/*
 * An activity base class that holds a web view, a media player created along with the activity,
 * and a media URL field. It also offers a helper that builds a view intent for a local file,
 * choosing the MIME type from the file's extension.
 */
package com.galnorix.schoolink.helper;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;

/**
 * 网页界面的基类：网页控件、播放网页中语音的播放器，以及用其他应用打开下载的附件。
 */
public class WebJsHelper extends Activity {
	protected WebView webview;
	protected MediaPlayer mMediaPlayer = new MediaPlayer();
	protected String Media_url;

	/** 扩展名与文件类型 */
	private static final String[][] MIME_TYPES = { { ".doc", "application/msword" },
			{ ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ ".xls", "application/vnd.ms-excel" },
			{ ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ ".ppt", "application/vnd.ms-powerpoint" },
			{ ".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ ".pdf", "application/pdf" }, { ".txt", "text/plain" }, { ".htm", "text/html" },
			{ ".html", "text/html" }, { ".jpg", "image/jpeg" }, { ".jpeg", "image/jpeg" },
			{ ".png", "image/png" }, { ".gif", "image/gif" }, { ".bmp", "image/bmp" },
			{ ".mp3", "audio/x-mpeg" }, { ".amr", "audio/amr" }, { ".wav", "audio/x-wav" },
			{ ".mp4", "video/mp4" }, { ".3gp", "video/3gpp" }, { ".rar", "application/x-rar-compressed" },
			{ ".zip", "application/zip" }, { ".apk", "application/vnd.android.package-archive" } };

	/** 按扩展名生成打开文件的 Intent，未知类型交给系统选择 */
	public Intent openFile(String filePath) {
		String type = "*/*";
		// Lowercased so that, for example, "A.PDF" matches ".pdf".
		String name = filePath.toLowerCase();
		// No extension in the table is a suffix of another, so at most one entry can match.
		for (String[] mime : MIME_TYPES) {
			if (name.endsWith(mime[0])) {
				type = mime[1];
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the returned intent also be started from a context that is not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Uri.fromFile produces a file: URI for the given path.
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
		return intent;
	}
}
