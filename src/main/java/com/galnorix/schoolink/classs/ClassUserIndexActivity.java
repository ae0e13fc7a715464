/*
 * Shows one class member's profile page and lets the viewer dial or text them, open their avatar,
 * send them a notice, change their level or name, or remove them from the class. Launch extras
 * supply the member list, the viewer's level (popem), the member's level (userpopem) and the
 * member's contact details, while class ID and token come from the "class" and "user" preferences.
 * SetUI turns these values into visible controls and is rerun after each change, while SetServer
 * sends the level and removal requests. A change sets UserSetType, so that leaving returns
 * RESULT_OK with "updata" = 1 to the caller.
 */
package com.galnorix.schoolink.classs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.ClassPopemData;
import com.galnorix.schoolink.bean.NotifyClassContactData;
import com.galnorix.schoolink.bean.NotifyUserData;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.DialogActivity;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.notify.SendNotifyActivity;
import com.galnorix.schoolink.pop.MoreDIYPOP;
import com.galnorix.schoolink.service.ServiceHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassUserIndexActivity extends BaseActivityTop {

    /**
     * Request code for the name-editing screen; onActivityResult only acts on this code.
     */
    private static final int PEOPLE_REFRESHS = 1;
	TextView txt_telnum, txt_user_name, txt_user_popem, txt_guanli;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	LinearLayout ly_send_notify_survey, ly_set_user;
	RelativeLayout ly_notify, ly_set_user_gl, ly_set_user_sf;
	CircularImage image_touxiang;
	String headerurl, telnum, name;
	ImageView image_phone, image_mess;
	Button bt_back, bt_user_del;
	/**
	 * Class member list from the launch intent; onResume copies it into the shared
	 * notice-recipient list.
	 */
	ArrayList<ClassPopemData> data;
	/**
	 * popem is the viewer's level and userpopem the shown member's level, and SetUI compares them;
	 * Position is this member's index both in data and in the shared recipient list. Each defaults
	 * to -1 when its extra is missing.
	 */
	int classid, popem, userpopem, userid, Position;
	SharedPreferences spclass,spuser;
	String token;
	MoreDIYPOP popMoreDiy;
	/**
	 * Becomes true once a level change is requested or a name change comes back, and makes back
	 * navigation report an update to the caller.
	 */
	Boolean UserSetType = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_class_user_index_activity);
		imageLoader = ImageLoader.getInstance();
		// Avatars are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel instead
		// of 4 for ARGB_8888), and show the default header drawable while loading, for an empty
		// URI and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.header_bg_default)
				.showImageForEmptyUri(R.drawable.header_bg_default)
				.showImageOnFail(R.drawable.header_bg_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(100))
				.displayer(new FadeInBitmapDisplayer(100)).build();
		image_touxiang = (CircularImage) findViewById(R.id.image_touxiang);
		txt_telnum = (TextView) findViewById(R.id.txt_telnum);
		txt_user_name = (TextView) findViewById(R.id.txt_user_name);
		txt_user_popem = (TextView) findViewById(R.id.txt_user_popem);
		txt_guanli = (TextView) findViewById(R.id.txt_guanli);
		image_phone = (ImageView) findViewById(R.id.image_phone);
		image_mess = (ImageView) findViewById(R.id.image_mess);
		ly_notify = (RelativeLayout) findViewById(R.id.ly_notify);
		ly_set_user_sf = (RelativeLayout) findViewById(R.id.ly_set_user_sf);
		ly_set_user_gl = (RelativeLayout) findViewById(R.id.ly_set_user_gl);
		ly_send_notify_survey = (LinearLayout) findViewById(R.id.ly_send_notify_survey);
		ly_set_user = (LinearLayout) findViewById(R.id.ly_set_user);
		bt_user_del = (Button) findViewById(R.id.bt_user_del);
		bt_back = (Button) findViewById(R.id.bt_back);
		// 组装数据
		data = (ArrayList<ClassPopemData>) getIntent().getSerializableExtra(
				"data");
		popem = getIntent().getIntExtra("popem", -1);
		userpopem = getIntent().getIntExtra("userpopem", -1);
		telnum = getIntent().getStringExtra("telphonenum");
		name = getIntent().getStringExtra("name");
		headerurl = getIntent().getStringExtra("headerurl");
		Position = getIntent().getIntExtra("position", -1);
		userid = getIntent().getIntExtra("userid", -1);

		// 获取个人信息
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		spclass = getSharedPreferences("class", MODE_PRIVATE);

		// ClassID falls back to 0 and Token to null when not stored; both go straight into the
		// request query strings.
		classid = spclass.getInt("ClassID", 0);
		token = spuser.getString("Token", null);
		// SetUI must run after every extra and preference above is read, because it uses popem,
		// userpopem, name, telnum and headerurl.
		SetUI();
		image_touxiang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转图片查看
				Intent in = new Intent(ClassUserIndexActivity.this,
						DialogActivity.class);
				in.putExtra("type", "1");
				in.putExtra("url", headerurl);
				startActivity(in);
			}

		});

		image_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打电话
				Uri tel = Uri.parse("tel:" + telnum);
				Intent intent = new Intent(Intent.ACTION_DIAL, tel);
				startActivity(intent);
			}
		});
		image_mess.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发消息
				Uri sms = Uri.parse("sms:" + telnum);
				Intent intents = new Intent(Intent.ACTION_VIEW, sms);
				startActivity(intents);
			}
		});
		ly_notify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 给该成员发送通知
				NotifyClassContactData.UserData.get(Position).setChecked(true);
				Intent ins = new Intent(ClassUserIndexActivity.this,
						SendNotifyActivity.class);
				ins.putExtra("ClassName", getIntent().getStringExtra("ClassName"));
				ins.putExtra("ClassID", classid);
				startActivity(ins);
			}
		});
		ly_set_user_gl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the request completes, so even a failed request makes back navigation
				// report an update.
				UserSetType = true;
				// A member at level 0 is promoted by sending Popem=1, and a member at any other
				// level is sent Popem=0; deltype 0 tells SetServer to flip userpopem locally on
				// success.
				if (userpopem == 0) {
					// 设为管理员
					String Glurl = "Personal/ClassUserSetPopem.ashx?token="
							+ token + "&ClassID=" + classid + "&UserID="
							+ userid + "&Popem=1&PopemType=" + 1;
					SetServer(Glurl, 0);

				} else {
					// 取消管理员
					int setpopem = 0;
					String Glurl = "Personal/ClassUserSetPopem.ashx?token="
							+ token + "&ClassID=" + classid + "&UserID="
							+ userid + "&Popem=" + setpopem + "&PopemType="
							+ 0;
					SetServer(Glurl, 0);
				}

			}
		});
		ly_set_user_sf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 修改身份
				Intent inSF = new Intent(ClassUserIndexActivity.this,
						UpClassShenFen.class);
				inSF.putExtra("UpClassName", name);
				inSF.putExtra("UserID", userid);
				// The result is handled in onActivityResult under PEOPLE_REFRESHS.
				startActivityForResult(inSF, PEOPLE_REFRESHS);

			}
		});
		bt_user_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 踢出班级
				popMoreDiy = new MoreDIYPOP(ClassUserIndexActivity.this,
						onclick, "确认删除成员吗？", "确认", 1);
				popMoreDiy.showAtLocation((View) findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 修改成员设置状态，通知列表更新
				if (UserSetType) {
					Intent in = new Intent();
					in.putExtra("updata", 1);
					setResult(Activity.RESULT_OK, in);
					finish();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("ClassIndexActivity");
		MobclickAgent.onResume(this);
		// Rebuilt on every resume with every entry unchecked, so a check made by the notice
		// handler for an earlier send never lingers; entry i matches data entry i, which keeps
		// Position valid.
		NotifyClassContactData.UserData.clear();
		for (int i = 0; i < data.size(); i++) {
			NotifyUserData nud = new NotifyUserData();
			nud.setUserID(data.get(i).getUserID());
			nud.setPopem(data.get(i).getPopem());
			nud.setMobile(data.get(i).getMobile());
			nud.setCardName(data.get(i).getCardName());
			nud.setTHeaderUrl(data.get(i).getTHeaderUrl());
			nud.setChecked(false);
			NotifyClassContactData.UserData.add(nud);
		}
	}

	private void SetUI() {
		// 判断身份进行按钮布局
		if (popem > 0) {
			ly_notify.setVisibility(View.VISIBLE);
		} else {
			ly_notify.setVisibility(View.GONE);
			ly_send_notify_survey.setVisibility(View.GONE);
		}
		// Viewers above level 1 get the level row, labelled by the member's current level.
		if (popem > 1) {
			ly_set_user_gl.setVisibility(View.VISIBLE);
			bt_user_del.setVisibility(View.VISIBLE);
			if (userpopem == 0) {
				txt_guanli.setText("设为管理员");
			} else {
				txt_guanli.setText("取消管理员");
			}
		} else {
			ly_set_user_gl.setVisibility(View.GONE);
		}
		// This check runs last, so it decides bt_user_del. For example, viewer popem 2 with member
		// userpopem 2 shows the level row but hides the delete button and the whole ly_set_user
		// block, while viewer 1 with member 0 shows delete and the name row but keeps the level
		// row hidden.
		if (popem > userpopem) {
			bt_user_del.setVisibility(View.VISIBLE);
			ly_set_user_sf.setVisibility(View.VISIBLE);
		} else {
			bt_user_del.setVisibility(View.GONE);
			ly_set_user.setVisibility(View.GONE);
		}

		// Levels other than 0, 1 and 2 leave the label's previous text.
		switch (userpopem) {
		case 0:
			txt_user_popem.setText("成员");
			break;
		case 1:
			txt_user_popem.setText("管理员");
			break;
		case 2:
			txt_user_popem.setText("创建人");
			break;
		}
		txt_telnum.setText(telnum);
		txt_user_name.setText(name);
		// 加载头像
		if (headerurl.length() > 0) {
			imageLoader.getInstance().displayImage(ImageUrlHelper.imageUrlSmall(headerurl),
					image_touxiang, options,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					imageLoader.getInstance().displayImage(handImageUrl(userid),
							image_touxiang, options);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else {
			imageLoader.getInstance().displayImage(handImageUrl(userid),
					image_touxiang, options);
		}

	}

	// 处理用户头像
	private String handImageUrl(int num) {
		String url = "drawable://";
		// 按用户ID选取头像颜色
		int numS = (num <= 6 ? num : num % 6);
		switch (numS) {
		case 0:
			url += R.drawable.head_portrait_parent_blue_60;
			break;
		case 1:
			url += R.drawable.head_portrait_parent_blue_60;
			break;
		case 2:
			url += R.drawable.head_portrait_parent_green_60;
			break;
		case 3:
			url += R.drawable.head_portrait_parent_orange_60;
			break;
		case 4:
			url += R.drawable.head_portrait_parent_red_60;
			break;
		case 5:
			url += R.drawable.head_portrait_parent_violet_60;
			break;
		case 6:
			url += R.drawable.head_portrait_parent_yellow_60;
			break;
		}
		return url;
	}

	// 请求服务器
	private void SetServer(String url, final int deltype) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout comes from the short_time string resource, parsed as an integer.
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url),

		new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				TipsToast.showTips(ClassUserIndexActivity.this,
						R.drawable.icon_popup_sad,
						getString(R.string.web_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String content = new String(responseBody);
				System.out.println(content);
				try {
					JSONObject json = new JSONObject(content);
					int Result = json.getInt("Result");
					// Result 0 means success; both flags in the "user" preferences are set so that
					// other screens can see the class data changed.
					if (Result == 0) {
					    spuser.edit().putBoolean("ClassUpDataLeft",true).commit();
                        spuser.edit().putBoolean("ClassUpDataRight",true).commit();
						TipsToast.showTips(ClassUserIndexActivity.this,
								R.drawable.icon_popup_happy,
								json.getString("Message"));
						if (deltype == 0) {
							// Mirrors what the server was asked to set (0 becomes 1, any other
							// value becomes 0), then SetUI relabels the level row and reapplies
							// visibility.
							if (userpopem == 0) {
								userpopem = 1;
							} else {
								userpopem = 0;
							}
							SetUI();
						} else {
							// 删除成员成功
							int usernum = spclass.getInt("UserCount", 0) - 1;
                            spclass.edit().putInt("UserCount", usernum).commit();
							Intent in = new Intent();
							in.putExtra("updata", 1);
							setResult(Activity.RESULT_OK, in);
							finish();
						}
					} else {
						TipsToast.showTips(ClassUserIndexActivity.this,
								R.drawable.icon_popup_sad,
								json.getString("Message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	// 初始化按钮监听
	OnClickListener onclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 删除成员
			case R.id.pop_diy_one:
				String Delurl = "Personal/ClassUserRemove.ashx?token="
						+ token + "&ClassID=" + classid + "&UserID=" + userid;
				SetServer(Delurl, 1);
				popMoreDiy.dismiss();
				break;
			// 取消
			default:
				if (popMoreDiy != null) {
					popMoreDiy.dismiss();
				}
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	
	    // Cancelled or failed results are logged and ignored, which leaves name and UserSetType
	    // unchanged.
	    if (resultCode != Activity.RESULT_OK)
	    {
	      Log.e("ClassUserIndexActivity","requestCode = "+requestCode);
	      Log.e("ClassUserIndexActivity","resultCode = "+resultCode);
	      Log.e("ClassUserIndexActivity","data = "+data);
	      return;
	    }
		switch (requestCode) {
		case PEOPLE_REFRESHS:
			// resdata 1 means the name was changed, so the new name is shown through SetUI and the
			// caller is told on exit.
			if (data.getExtras().getInt("resdata")==1) {
				UserSetType = true;
				name = data.getExtras().getString("new_name");
				SetUI();
			}	
		   break;
	  
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first key-down of a held back key, so finish is
		// not called again for each repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (UserSetType) {
				Intent in = new Intent();
				in.putExtra("updata", 1);
				setResult(Activity.RESULT_OK, in);
				finish();
			} else {
				finish();
			}
		}
		// Returns false for every key, including back after finishing.
		return false;
	}
}
