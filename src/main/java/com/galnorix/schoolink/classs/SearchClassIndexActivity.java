/*
 * Shows a found class's details passed in as Intent extras and lets the user send a request to
 * join it with a short message. initView fills the texts and starts the avatar load in touxiang,
 * which falls back to a coloured default picked from the ClassID when there is no logo URL or its
 * load fails. Tapping the avatar opens it in DialogActivity, and "yes" runs save, which checks the
 * message, posts it with the stored token and, on Result 0, returns the Position extra to the
 * caller with RESULT_OK. onResume and onPause pair the analytics page start and end.
 */
package com.galnorix.schoolink.classs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.helper.DialogActivity;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchClassIndexActivity extends BaseActivityTop implements
		View.OnClickListener {
	ImageView touxiang;
	TextView classname, name, tel;
	Button back, yes;
	private SharedPreferences spuser;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	EditText edcna;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_classxiangx);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		// Only the saved "Token" entry is read from this store, in save.
		spuser = getSharedPreferences("user", MODE_APPEND);
		touxiang = (ImageView) findViewById(R.id.touxiang);
		classname = (TextView) findViewById(R.id.classname);
		name = (TextView) findViewById(R.id.name);
		tel = (TextView) findViewById(R.id.tel);
		edcna = (EditText) findViewById(R.id.ed_cna);
		back = (Button) findViewById(R.id.back_me);
		yes = (Button) findViewById(R.id.yes);
		touxiang.setOnClickListener(this);
		yes.setOnClickListener(this);
		back.setOnClickListener(this);
		classname.setText(getIntent().getStringExtra("Name"));
		name.setText("创建人:" + getIntent().getStringExtra("CreateUserNick"));
		tel.setText(getIntent().getStringExtra("Mobile"));
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.header_bg_default)
				.showImageForEmptyUri(R.drawable.header_bg_default)
				.showImageOnFail(R.drawable.header_bg_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(100))
				.displayer(new FadeInBitmapDisplayer(100)).build();
		// options must be built before this call because every displayImage in touxiang uses it.
		touxiang();
	}

	/**
	 * Shows the class logo, or a default avatar chosen by handImageUrl.
	 */
	private void touxiang() {
		imageLoader.displayImage(
				ImageUrlHelper.imageUrlSmall(getIntent().getStringExtra(
						"TLogoUrl")), touxiang, options);
		// A non-empty URL gets a second load with a listener so a failed download can switch to
		// the default avatar.
		if (getIntent().getStringExtra("TLogoUrl").length() > 0) {
			ImageLoader.getInstance().displayImage(
					ImageUrlHelper.imageUrlSmall(getIntent().getStringExtra(
							"TLogoUrl")), touxiang, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// 加载失败时使用按班级ID选取的默认头像
							ImageLoader.getInstance().displayImage(
									handImageUrl(getIntent().getIntExtra(
											"ClassID", 0)), touxiang, options);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
		} else {
			ImageLoader.getInstance().displayImage(
					handImageUrl(getIntent().getIntExtra("ClassID", 0)),
					touxiang, options);
		}
	}

	private String handImageUrl(int num) {
		String url = "drawable://";
		int numS;

		if (num <= 6) {
			numS = num;
		} else {
			numS = num % 6;
		}
		switch (numS) {
		case 0:
			url = url + R.drawable.head_portrait_class_blue;
			break;
		case 1:
			url = url + R.drawable.head_portrait_class_blue;
			break;
		case 2:
			url = url + R.drawable.head_portrait_class_green;
			break;
		case 3:
			url = url + R.drawable.head_portrait_class_orange;
			break;
		case 4:
			url = url + R.drawable.head_portrait_class_red;
			break;
		case 5:
			url = url + R.drawable.head_portrait_class_violet;
			break;
		case 6:
			url = url + R.drawable.head_portrait_class_yellow;
			break;
		}
		return url;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_me:
			finish();
			break;
		case R.id.touxiang:
			Intent in = new Intent(SearchClassIndexActivity.this,
					DialogActivity.class);
			// Passes the raw logo URL, not the small variant, to DialogActivity as type "2".
			in.putExtra("type", "2");
			in.putExtra("url", getIntent().getStringExtra("TLogoUrl"));
			startActivity(in);
			break;
		case R.id.yes:
			save();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the join request after checking that the message is present and short enough.
	 */
	private void save() {
		String liuyan = edcna.getText().toString();
		if ("".equals(liuyan)) {
			TipsToast.showTips(SearchClassIndexActivity.this,
					R.drawable.icon_popup_sad, "请填写申请留言");
			return;
		}
		// Counts Java chars, so 30 Chinese characters pass and 31 are rejected.
		if (liuyan.length()>30) {
			TipsToast.showTips(SearchClassIndexActivity.this,
					R.drawable.icon_popup_sad, "申请留言不能超过30个字符");
			return;
		}
		// The button is disabled and greyed until a response or failure turns it back on, so a
		// second tap can't send a duplicate request.
		yes.setClickable(false);
		yes.setTextColor(getResources().getColor(R.color.OffWhite));
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout comes from a string resource; Integer.valueOf throws NumberFormatException
		// if that text isn't a whole number.
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		RequestParams params = new RequestParams();
		// With no saved token the request is sent with "0".
		final String token = spuser.getString("Token", "0");
		params.add("token", token);
		params.add("classid", getIntent().getIntExtra("ClassID", 0) + "");
		params.add("remark", liuyan);
		final String url = "Discover/ClassApply.ashx?";
		System.out.println(ServiceHelper.URL(url));
		client.post(ServiceHelper.URL(url), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String content = new String(arg2);
							System.out.println("----=-=----" + content);
							JSONObject json = new JSONObject(content);
							int Result = json.getInt("Result");

							// Result 0 means the server accepted the request; any other value
							// shows the server's Message text.
							if (Result == 0) {
								TipsToast.showTips(
										SearchClassIndexActivity.this,
										R.drawable.icon_popup_happy, "申请成功,请等待对方确认");
									Intent in = new Intent();
									in.putExtra("Position",getIntent().getIntExtra("Position", 0));
									// Gives the caller the Position it passed in, so it knows
									// which list entry was applied for.
									setResult(RESULT_OK, in);
								finish();
									
								yes.setClickable(true);
								yes.setTextColor(getResources().getColor(
										R.color.White));
							} else {
								TipsToast.showTips(
										SearchClassIndexActivity.this,
										R.drawable.icon_popup_sad,
										json.getString("Message"));
								yes.setClickable(true);
								yes.setTextColor(getResources().getColor(
										R.color.White));
							}
						} catch (JSONException e) {
							// A body that isn't JSON or lacks Result or Message lands here with a
							// generic tip.
							TipsToast.showTips(
									SearchClassIndexActivity.this,
									R.drawable.icon_popup_sad, "数据异常");
							yes.setClickable(true);
							yes.setTextColor(getResources().getColor(
									R.color.White));
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// Network errors and timeouts show the shared web error text and let the
						// user try again.
						TipsToast.showTips(
								SearchClassIndexActivity.this,
								R.drawable.icon_popup_sad,getString(R.string.web_error));
						yes.setClickable(true);
						yes.setTextColor(getResources().getColor(R.color.White));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		// The page name must match the one in onPause for the analytics page time to be paired.
		MobclickAgent.onPageStart("SearchClassIndexActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("SearchClassIndexActivity");
	MobclickAgent.onPause(this);
	}
}
