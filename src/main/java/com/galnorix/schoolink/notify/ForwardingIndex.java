/*
 * Shows a preview of the notice being forwarded, read from the FORWARDING_* keys of the "class"
 * preferences, and forwards it with the user's comment to one class. onCreate reads the token,
 * ArticleID and ClassID once and fills the preview. send builds a GET query from those fields and
 * the trimmed comment, then shows the server's Message. The send button is unclickable while a
 * request is running and clickable again on either outcome, and only a Result of 0 closes the
 * screen.
 */
package com.galnorix.schoolink.notify;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 转发通知：预览要转发的通知（列表写入 class 配置的 FORWARDING_*），填写转发评论，转发到所选班级。
 */
public class ForwardingIndex extends BaseActivityTop {

	/**
	 * Both IDs come from the intent and default to 0 when the extra is missing; send puts them
	 * into the query unchanged.
	 */
	int ArticleID, ClassID;
	String token;
	EditText ed_comment;
	Button bt_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forwarding_index);
		AppManager.getAppManager().addActivity(this);
		// With no stored token the string "0" is used, so send still builds a request instead of
		// failing here.
		token = getSharedPreferences("user", MODE_APPEND).getString("Token", "0");
		ArticleID = getIntent().getIntExtra("ArticleID", 0);
		ClassID = getIntent().getIntExtra("ClassID", 0);
		((TextView) findViewById(R.id.title)).setText("转发到" + getIntent().getStringExtra("Name"));

		// 预览：发送者、正文，以及第一个附件（-1 表示只有文字，2 图片，3 语音，4 视频）
		SharedPreferences spclass = getSharedPreferences("class", MODE_APPEND);
		((TextView) findViewById(R.id.txt_name)).setText(spclass.getString("FORWARDING_NAME", ""));
		((TextView) findViewById(R.id.txt_content)).setText(spclass.getString("FORWARDING_CONTENT", ""));
		ImageView image = (ImageView) findViewById(R.id.image_preview);
		TextView txt_type = (TextView) findViewById(R.id.txt_type);
		// Visibility is set before the branches: type 2 hides the label, types 3 and 4 hide the
		// image, and any other value (including the -1 default) hides both, leaving only sender
		// and text.
		int type = spclass.getInt("FORWARDING_TYPE", -1);
		image.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
		txt_type.setVisibility(type == 3 || type == 4 ? View.VISIBLE : View.GONE);
		if (type == 2) {
			// All three placeholders are the same drawable, so loading, an empty URL and a failed
			// load look alike; RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.notify_image_none)
					.showImageForEmptyUri(R.drawable.notify_image_none)
					.showImageOnFail(R.drawable.notify_image_none)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// The small-size URL built by ImageUrlHelper is loaded, not the stored file URL
			// itself.
			ImageLoader.getInstance().displayImage(
					ImageUrlHelper.imageUrlSmall(spclass.getString("FORWARDING_FILEURL", "")), image, options);
		} else if (type == 3) {
			txt_type.setText("[语音]");
		} else if (type == 4) {
			txt_type.setText("[视频]");
		}

		ed_comment = (EditText) findViewById(R.id.ed_comment);
		bt_send = (Button) findViewById(R.id.bt_send);
		bt_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		findViewById(R.id.back_me).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	void send() {
		// Making the button unclickable first stops a second tap from sending the same forward
		// again while this request is in flight; both callbacks restore it.
		bt_send.setClickable(false);
		// Only the comment is URL-encoded; the token and IDs are appended as they are, and an
		// empty comment leaves "Content=" with nothing after it.
		String url = "Notify/ClassNotifyForwardV4.ashx?token=" + token + "&ArticleID=" + ArticleID
				+ "&ClassID=" + ClassID + "&Content=" + Uri.encode(ed_comment.getText().toString().trim());
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is kept as a string resource and parsed with Integer.valueOf on each send.
		client.setTimeout(Integer.valueOf(getString(R.string.short_time)));
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				bt_send.setClickable(true);
				TipsToast.showTips(ForwardingIndex.this, R.drawable.icon_popup_sad, R.string.web_error);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				bt_send.setClickable(true);
				try {
					// The body is decoded with the platform default charset; a parse error or a
					// missing Result or Message key falls to the catch and shows the generic data
					// error.
					JSONObject json = new JSONObject(new String(arg2));
					// Result 0 shows the server's Message and closes the screen; any other Result
					// shows it but keeps the screen open so the user can try again.
					if (json.getInt("Result") == 0) {
						TipsToast.showTips(ForwardingIndex.this, R.drawable.icon_popup_happy, json.getString("Message"));
						finish();
					} else {
						TipsToast.showTips(ForwardingIndex.this, R.drawable.icon_popup_sad, json.getString("Message"));
					}
				} catch (Exception e) {
					TipsToast.showTips(ForwardingIndex.this, R.drawable.icon_popup_sad, "数据异常");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		// Page start and end and resume and pause are paired across onResume and onPause so
		// analytics counts the time on this screen.
		MobclickAgent.onPageStart("ForwardingIndex");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForwardingIndex");
		MobclickAgent.onPause(this);
	}
}
