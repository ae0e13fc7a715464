/*
 * Shows an organization's profile (title, name, description and avatar, all taken from intent
 * extras) and lets the user follow or unfollow it through a server call. onCreate reads the extras
 * and the "user" and "class" preferences, decides whether the follow button appears and wires the
 * listeners. Following goes straight to requestFocusData, while unfollowing first opens a
 * confirmation popup whose yes button, handled by onclick, calls requestEditData. Both requests
 * update the shared IsCare flag and restyle the button, and IsCare goes back to the caller as a
 * result extra when the screen is left.
 */
package com.galnorix.schoolink.classs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.DialogActivity;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.pop.ClassDismissQuitPOP;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织个人信息
 */
public class TeamIndexActivity extends BaseActivityTop {
	private CircularImage img_HeadUrl;
	private Button btn_CareOrNo;
	private TextView teamName, teamContent;
	private TextView txt_title;
	/**
	 * Follow state: 0 means not followed and 1 means followed. It stays -1 when the caller sends
	 * no "IsCare" extra, and in that case the button click does nothing and the button label is
	 * never set.
	 */
	private int IsCare;
	private Button back;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private SharedPreferences spuser, spclass;
	/**
	 * Shared by both requests. It is created by the click handler right before a request starts,
	 * and every success, error and failure branch dismisses it.
	 */
	private ProgressDialog pd;
	private String token;
	/**
	 * Read from the "Type" extra, defaulting to 1. A value of 0 leaves classID out of both request
	 * URLs and, for system organizations, hides the follow button.
	 */
	private int type;
	/**
	 * Kept in a field so that onclick can dismiss the same popup that the button click opened.
	 */
	private ClassDismissQuitPOP pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_team_index_activitys);
		imageLoader = ImageLoader.getInstance();
		// The first organization placeholder is shown while loading, for an empty URI and on
		// failure. Images are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel
		// instead of 4.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_portrait_organization_number_1)
				.showImageForEmptyUri(R.drawable.head_portrait_organization_number_1) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.head_portrait_organization_number_1) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				// 比例值展示该图片
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
				.build(); // 构建完成
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		spclass = getSharedPreferences("class", MODE_PRIVATE);
		// Read once here and reused in both request URLs.
		token = spuser.getString("Token", null);
		img_HeadUrl = (CircularImage) findViewById(R.id.img_headUrl);
		btn_CareOrNo = (Button) findViewById(R.id.btn_CareOrNo);
		back = (Button) findViewById(R.id.back);
		teamName = (TextView) findViewById(R.id.txt_TeamName);
		teamContent = (TextView) findViewById(R.id.txt_TeamContent);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getIntent().getStringExtra("TeamName"));
		teamName.setText(getIntent().getStringExtra("TeamName"));
		teamContent.setText(getIntent().getStringExtra("TeamContent"));
		IsCare = getIntent().getIntExtra("IsCare", -1);
		System.out.println("IsCare = " + IsCare);
		// Returns the current IsCare to the caller so it can refresh its own follow state, the
		// same as the back key in onKeyDown.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("IsCare", IsCare);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		type = getIntent().getIntExtra("Type", 1);// 如果Type为1 则为班级组织
													// 0为自建

		System.out.println("TeamType的值：" + getIntent().getIntExtra("teamType", 1));
		System.out.println("班级身份：" + spclass.getInt("Popem", 0));

		// For a system organization (teamType 1), the button is hidden when type is 0 or the
		// stored class role "Popem" is 0. Otherwise it is shown, as it always is for other
		// organizations. Only IsCare values 0 and 1 set the label and colour.
		if (getIntent().getIntExtra("teamType", 1) == 1) {// 1为系统组织
			if (this.type == 0) {
				btn_CareOrNo.setVisibility(View.GONE);
			} else {
				if (spclass.getInt("Popem", 0) == 0) {// 班级身份为0时隐藏关注按钮
					btn_CareOrNo.setVisibility(View.GONE);

				} else {
					btn_CareOrNo.setVisibility(View.VISIBLE);
					if (IsCare == 0) {
						btn_CareOrNo.setText("关注");
						btn_CareOrNo
								.setBackgroundResource(R.drawable.button_green_click);
					} else if (IsCare == 1) {
						btn_CareOrNo.setText("取消关注");
						btn_CareOrNo
								.setBackgroundResource(R.drawable.button_red_click);
					}
				}
			}
		} else {// 非系统组织

			btn_CareOrNo.setVisibility(View.VISIBLE);
			if (IsCare == 0) {
				btn_CareOrNo.setText("关注");
				btn_CareOrNo
						.setBackgroundResource(R.drawable.button_green_click);
			} else if (IsCare == 1) {
				btn_CareOrNo.setText("取消关注");
				btn_CareOrNo
						.setBackgroundResource(R.drawable.button_red_click);
			}
		}

		btn_CareOrNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When IsCare is 0 the follow request is sent at once, but unfollowing needs
				// confirmation through the popup first. Any other value is ignored.
				if (IsCare == 0) {
					pd = ProgressDialog.show(TeamIndexActivity.this, "提示",
							"正在加载 请稍后...");
					requestFocusData();
				} else if (IsCare == 1) {
					pop = new ClassDismissQuitPOP(TeamIndexActivity.this,
							onclick, 6);
					pop.showAtLocation((View) findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		img_HeadUrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The viewer gets the raw TeamHeadUrl, not the small variant used for the
				// thumbnail.
				Intent in = new Intent(TeamIndexActivity.this,
						DialogActivity.class);
				in.putExtra("type", "1");
				in.putExtra("url", getIntent().getStringExtra("TeamHeadUrl"));
				startActivity(in);
			}
		});

		// A non-empty URL loads the small image from ImageUrlHelper, and if that load fails it
		// falls back to the built-in avatar picked from TeamID. An empty URL uses the built-in
		// avatar directly.
		if (getIntent().getStringExtra("TeamHeadUrl").length() > 0) {
			ImageLoader.getInstance().displayImage(ImageUrlHelper.imageUrlSmall(getIntent().getStringExtra(
					"TeamHeadUrl")), img_HeadUrl, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// 加载失败时改用本地默认头像
							ImageLoader.getInstance().displayImage(
									handImageUrl(getIntent().getIntExtra(
											"TeamID", 0)), img_HeadUrl,
									options);
						}
					});
		} else {
			ImageLoader.getInstance().displayImage(
					handImageUrl(getIntent().getIntExtra("TeamID", 0)),
					img_HeadUrl, options);
		}
	}

	/**
	 * Sends the follow request to Org/SetFollow.ashx with the token and the organization ID, and
	 * adds the stored ClassID unless type is 0.
	 */
	void requestFocusData() {
		String url;
		if (type == 0) {
			url = "Org/SetFollow.ashx?token=" + token + "&orgID="
					+ getIntent().getIntExtra("TeamID", 0);
		} else {
			url = "Org/SetFollow.ashx?token=" + token + "&orgID="
					+ getIntent().getIntExtra("TeamID", 0) + "&classID="
					+ spclass.getInt("ClassID", 0);
		}

		// The token is masked as *** so that the logged URL never contains it.
		System.out.println("关注组织Url：" + ServiceHelper.URL(url.replace("token=" + token, "token=***")));
		AsyncHttpClient client = new AsyncHttpClient();
		// Sets a 30-second timeout (30000 ms) for the request.
		client.setTimeout(30000);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String content = new String(arg2);

					JSONObject json = new JSONObject(content);
					// A Result of 0 means success: IsCare becomes 1 and the button turns into the
					// red unfollow button. Any other Result shows the server's Message field
					// instead.
					if (json.getInt("Result") == 0) {
						pd.dismiss();
						TipsToast.showTips(TeamIndexActivity.this,
								R.drawable.icon_popup_happy, "关注成功");

						IsCare = 1;

						btn_CareOrNo
								.setBackgroundResource(R.drawable.button_red_click);
						btn_CareOrNo.setText("取消关注");
					} else {
						pd.dismiss();
						TipsToast.showTips(TeamIndexActivity.this,
								R.drawable.icon_popup_sad,
								json.getString("Message"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
					pd.dismiss();
					TipsToast.showTips(TeamIndexActivity.this,
							R.drawable.icon_popup_sad, "数据异常");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Network or HTTP failure: the dialog still has to be dismissed, or it would stay
				// on screen.
				pd.dismiss();
				TipsToast.showTips(TeamIndexActivity.this,
						R.drawable.icon_popup_sad, "网络异常");
			}
		});

	}

	/**
	 * Mirrors requestFocusData, but against Org/SetCancelFollow.ashx. It is reached only from the
	 * popup's yes button.
	 */
	void requestEditData() {
		String url;
		if (type == 0) {
			url = "Org/SetCancelFollow.ashx?token=" + token + "&orgID="
					+ getIntent().getIntExtra("TeamID", 0);
		} else {
			url = "Org/SetCancelFollow.ashx?token=" + token + "&orgID="
					+ getIntent().getIntExtra("TeamID", 0) + "&classID="
					+ spclass.getInt("ClassID", 0);
		}

		System.out.println("取消关注组织Url：" + ServiceHelper.URL(url.replace("token=" + token, "token=***")));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30000);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String content = new String(arg2);

					JSONObject json = new JSONObject(content);
					if (json.getInt("Result") == 0) {
						pd.dismiss();
						// On success IsCare returns to 0, so the next click sends a follow request
						// again.
						IsCare = 0;
						TipsToast.showTips(TeamIndexActivity.this,
								R.drawable.icon_popup_happy, "取消关注成功");
						btn_CareOrNo
								.setBackgroundResource(R.drawable.button_green_click);
						btn_CareOrNo.setText("关注");

					} else {
						pd.dismiss();
						TipsToast.showTips(TeamIndexActivity.this,
								R.drawable.icon_popup_sad,
								json.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pd.dismiss();
					TipsToast.showTips(TeamIndexActivity.this,
							R.drawable.icon_popup_sad, "数据异常");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				pd.dismiss();
				TipsToast.showTips(TeamIndexActivity.this,
						R.drawable.icon_popup_sad, "网络异常");
			}
		});

	}

	private String handImageUrl(int num) {
		String url = "drawable://";
		int numS = 0;
		if (num <= 6) {
			numS = num;
		} else {
			numS = num % 6;
		}
		switch (numS) {
		case 0:
			url += R.drawable.head_portrait_organization_number_1;

			break;
		case 1:
			url += R.drawable.head_portrait_organization_number_2;

			break;
		case 2:
			url += R.drawable.head_portrait_organization_number_3;

			break;
		case 3:
			url += R.drawable.head_portrait_organization_number_4;

			break;
		case 4:
			url += R.drawable.head_portrait_organization_number_5;

			break;
		case 5:
			url += R.drawable.head_portrait_organization_number_6;

			break;
		case 6:
			url += R.drawable.head_portrait_organization_number_1;

			break;
		}

		return url;
	}

	/**
	 * Only the first back-key event (repeat count 0) returns IsCare as the result and closes the
	 * screen. Every other key goes to the parent handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("IsCare", IsCare);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		} else {
			flag = super.onKeyDown(keyCode, event);// 继续执行父类其他点击事件
		}
		return flag;

	}
	
	/**
	 * Listener handed to ClassDismissQuitPOP. Only the pop_yes view acts: it dismisses the popup,
	 * shows the progress dialog that requestEditData's callbacks will dismiss, and then sends the
	 * unfollow request.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {// 实现监听

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.pop_yes:
				pop.dismiss();
				pd = ProgressDialog.show(TeamIndexActivity.this, "提示",
						"正在加载 请稍后...");
				requestEditData();
				break;

			default:
				break;
			}

		}
	};
}
