/*
 * Shows one class and its members. The class ID comes from the class preferences. When the
 * launching intent carries showData 1, those preferences are drawn as they are; otherwise
 * getClassData first copies the class's fields from the user's class list into them. getMembers
 * then fills data, which backs MemberAdapter. Tapping a row stores its index in pos and opens a
 * member popup whose actions come back through onClick. The class preferences are shared with
 * other screens: onResume redraws when the UpClassJbxx flag is 1, and a member page returning
 * updata 1 triggers a member reload.
 */
package com.galnorix.schoolink.classs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.ClassPopemData;
import com.galnorix.schoolink.bean.NotifyClassContactData;
import com.galnorix.schoolink.bean.NotifyUserData;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.notify.SendNotifyActivity;
import com.galnorix.schoolink.pop.ClassIndexUserPOP;
import com.galnorix.schoolink.pop.ClassIndexUserPOPs;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 班级主页：班级信息（来自 class 配置，showData 不为 1 时先向服务器取）和成员列表；
 * 进入成员、班级二维码、班级信息、关注的组织、转让班级（仅创建者）。
 */
public class ClassIndexActivity extends BaseActivityTop implements View.OnClickListener {

	/**
	 * Request code for the member page; onActivityResult only reacts to results carrying this
	 * code.
	 */
	private static final int USER_INDEX = 1;
	SharedPreferences spuser, spclass, sphelp;
	String token;
	/**
	 * Read once in onCreate, defaulting to 0 when the class preferences hold no ClassID; every
	 * request and the notify intent use this value.
	 */
	int ClassID;
	/**
	 * Members in server order; each getMembers response replaces the whole list, and the adapter,
	 * the popups and the notify list all read it.
	 */
	ArrayList<ClassPopemData> data = new ArrayList<ClassPopemData>();
	ListView lv_members;
	MemberAdapter adapter;
	DisplayImageOptions options;
	PopupWindow userPop;
	/**
	 * Index into data of the member last tapped; openMember and the bt_notify case read it after
	 * the popup has been closed.
	 */
	int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_class_index_activity);
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		spclass = getSharedPreferences("class", MODE_PRIVATE);
		sphelp = getSharedPreferences("help", MODE_PRIVATE);
		// The token defaults to null, which string concatenation turns into the text null in the
		// query strings below.
		token = spuser.getString("Token", null);
		ClassID = spclass.getInt("ClassID", 0);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_portrait_class_blue)
				.showImageForEmptyUri(R.drawable.head_portrait_class_blue)
				.showImageOnFail(R.drawable.head_portrait_class_blue)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		lv_members = (ListView) findViewById(R.id.lv_members);
		adapter = new MemberAdapter();
		lv_members.setAdapter(adapter);
		lv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showMember(position);
			}
		});
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ly_qr).setOnClickListener(this);
		findViewById(R.id.ly_info).setOnClickListener(this);
		findViewById(R.id.ly_team).setOnClickListener(this);
		findViewById(R.id.ly_transfer).setOnClickListener(this);
		// showData 1 means the caller already wrote this class into the class preferences, so the
		// page skips the class-list request.
		if (getIntent().getIntExtra("showData", 0) == 1) {
			showClass();
			getMembers();
		} else {
			getClassData();
		}
	}

	/** 班级信息不全时（如从通知页进入），从“我的班级”中取这个班级 */
	void getClassData() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout comes from a string resource parsed as an integer.
		client.setTimeout(Integer.valueOf(getString(R.string.short_time)));
		client.get(ServiceHelper.URL("Personal/ClassListV4.ashx?token=" + token), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				TipsToast.showTips(ClassIndexActivity.this, R.drawable.icon_popup_sad, R.string.web_error);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONArray list = new JSONObject(new String(arg2)).getJSONArray("List");
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						// Only the entry whose ClassID equals the one from the preferences is
						// used; all other entries are ignored.
						if (c.getInt("ClassID") == ClassID) {
							// commit writes synchronously, so showClass below reads the fresh
							// values rather than stale ones.
							spclass.edit().putInt("Popem", c.getInt("Popem")).putInt("UserCount", c.getInt("UserCount"))
									.putInt("CreateUserID", c.getInt("CreateUserID")).putString("Name", c.getString("Name"))
									.putString("TLogoUrl", c.getString("TLogoUrl")).putString("OwnerName", c.getString("OwnerName"))
									.putString("CardName", c.getString("CardName")).putString("CreateTime", c.getString("CreateTime"))
									.putString("SchoolName", c.getString("SchoolName")).putInt("SchoolID", c.getInt("SchoolID"))
									.commit();
							showClass();
							getMembers();
							return;
						}
					}
					// Reached when no entry matches ClassID; the page shows a toast and closes
					// instead of drawing empty fields.
					TipsToast.showTips(ClassIndexActivity.this, R.drawable.icon_popup_sad, "你已不在这个班级中");
					finish();
				} catch (Exception e) {
					// A missing key or a malformed body lands here; the page stays open with
					// whatever it showed before.
					TipsToast.showTips(ClassIndexActivity.this, R.drawable.icon_popup_sad, "数据异常");
				}
			}
		});
	}

	/**
	 * Draws the header only from the class preferences, so it must run after those keys are
	 * written; missing keys fall back to empty text or 0.
	 */
	void showClass() {
		((TextView) findViewById(R.id.title)).setText(spclass.getString("Name", ""));
		((TextView) findViewById(R.id.txt_name)).setText(spclass.getString("Name", ""));
		((TextView) findViewById(R.id.txt_school)).setText(spclass.getString("SchoolName", ""));
		((TextView) findViewById(R.id.txt_owner)).setText("创建人：" + spclass.getString("OwnerName", ""));
		((TextView) findViewById(R.id.txt_count)).setText(spclass.getInt("UserCount", 0) + "位成员");
		((TextView) findViewById(R.id.txt_card)).setText("我的身份：" + spclass.getString("CardName", ""));
		String logo = spclass.getString("TLogoUrl", "");
		// An empty logo passes null, so the loader shows the showImageForEmptyUri placeholder
		// instead of requesting an address.
		ImageLoader.getInstance().displayImage(logo.length() > 0 ? ImageUrlHelper.imageUrlSmall(logo) : null,
				(CircularImage) findViewById(R.id.image_logo), options);
		// Only Popem 2 reveals the transfer row; 0, 1 or any other value hides it.
		findViewById(R.id.ly_transfer).setVisibility(spclass.getInt("Popem", 0) == 2 ? View.VISIBLE : View.GONE);
	}

	void getMembers() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Integer.valueOf(getString(R.string.short_time)));
		// ClassID is appended as a number; with the default 0 the request names class 0.
		client.get(ServiceHelper.URL("Personal/ClassUserList.ashx?token=" + token + "&ClassID=" + ClassID),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						TipsToast.showTips(ClassIndexActivity.this, R.drawable.icon_popup_sad, R.string.web_error);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							JSONArray list = new JSONObject(new String(arg2)).getJSONArray("List");
							// The list is cleared only after the List array has parsed, so a body
							// without List keeps the previous members.
							data.clear();
							for (int i = 0; i < list.length(); i++) {
								JSONObject m = list.getJSONObject(i);
								ClassPopemData member = new ClassPopemData();
								member.setUserID(m.getInt("UserID"));
								member.setPopem(m.getInt("Popem"));
								member.setPopemType(m.getInt("PopemType"));
								member.setMobile(m.getString("Mobile"));
								member.setCardName(m.getString("CardName"));
								member.setTHeaderUrl(m.getString("THeaderUrl"));
								data.add(member);
							}
							// The count is written back from the list length, so the header and
							// the preferences match what was loaded; for example, 25 rows give
							// UserCount 25 and the text 25位成员.
							spclass.edit().putInt("UserCount", data.size()).commit();
							((TextView) findViewById(R.id.txt_count)).setText(data.size() + "位成员");
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							TipsToast.showTips(ClassIndexActivity.this, R.drawable.icon_popup_sad, "数据异常");
						}
					}
				});
	}

	/** 点成员：管理员和创建者看到管理操作，普通成员只能查看 */
	void showMember(int position) {
		pos = position;
		ClassPopemData member = data.get(position);
		int popem = spclass.getInt("Popem", 0);
		// Viewers with Popem above 0 get ClassIndexUserPOPs and everyone else gets
		// ClassIndexUserPOP. Both receive the viewer's Popem and the member's Popem and mobile,
		// with this activity as the click listener.
		userPop = popem > 0
				? new ClassIndexUserPOPs(this, this, popem, member.getPopem(), member.getMobile())
				: new ClassIndexUserPOP(this, this, popem, member.getPopem(), member.getMobile());
		userPop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 成员主页（设管理员、修改身份、移出班级等） */
	void openMember() {
		// Uses pos rather than a parameter, so it must follow a showMember call that set it.
		ClassPopemData member = data.get(pos);
		Intent in = new Intent(this, ClassUserIndexActivity.class);
		in.putExtra("data", data);
		in.putExtra("popem", spclass.getInt("Popem", 0));
		in.putExtra("userpopem", member.getPopem());
		in.putExtra("telphonenum", member.getMobile());
		in.putExtra("name", member.getCardName());
		in.putExtra("headerurl", member.getTHeaderUrl());
		in.putExtra("position", pos);
		in.putExtra("userid", member.getUserID());
		in.putExtra("ClassName", spclass.getString("Name", ""));
		// Started for a result so that a return with updata 1 reloads the members in
		// onActivityResult.
		startActivityForResult(in, USER_INDEX);
	}

	@Override
	public void onClick(View v) {
		// Every click first closes any open member popup, including clicks on this page's own rows
		// of controls.
		if (userPop != null) {
			userPop.dismiss();
		}
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ly_qr:
			startActivity(new Intent(this, QRcard.class).putExtra("ClassID", ClassID)
					.putExtra("ClassName", spclass.getString("Name", "")));
			break;
		case R.id.ly_info:
			startActivity(new Intent(this, UpClassJbxx.class));
			break;
		case R.id.ly_team:
			startActivity(new Intent(this, MyTeamListActivity.class));
			break;
		case R.id.ly_transfer:
			// The transfer screen gets the current member list as the DataList extra; the list is
			// empty if members have not loaded yet.
			startActivity(new Intent(this, TransferListActivity.class).putExtra("DataList", data));
			break;
		case R.id.bt_notify:
			// 只给这位成员发通知
			NotifyClassContactData.UserData.clear();
			for (int i = 0; i < data.size(); i++) {
				NotifyUserData user = new NotifyUserData();
				user.setUserID(data.get(i).getUserID());
				user.setPopem(data.get(i).getPopem());
				user.setMobile(data.get(i).getMobile());
				user.setCardName(data.get(i).getCardName());
				user.setTHeaderUrl(data.get(i).getTHeaderUrl());
				// Only the tapped member is checked; for example, pos 2 among 5 members marks just
				// the third entry.
				user.setChecked(i == pos);
				NotifyClassContactData.UserData.add(user);
			}
			startActivity(new Intent(this, SendNotifyActivity.class).putExtra("ClassID", ClassID)
					.putExtra("ClassName", spclass.getString("Name", "")));
			break;
		case R.id.bt_more:
		case R.id.bt_chat:
		case R.id.bt_guanli:
		case R.id.bt_set_shenfen:
		case R.id.bt_del:
			// These five buttons all open the same member page for the member at pos.
			openMember();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Reloads only when the member page set RESULT_OK and returned updata 1; a back press
		// gives RESULT_CANCELED and leaves the list as it is.
		if (requestCode == USER_INDEX && resultCode == RESULT_OK && intent != null && intent.getIntExtra("updata", 0) == 1) {
			getMembers();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records 6 as the current helpType in the help preferences each time this page comes to
		// the front.
		sphelp.edit().putInt("helpType", 6).commit();
		// 修改班级信息后返回时更新
		if (spclass.getInt("UpClassJbxx", 0) == 1) {
			// The flag is cleared before the redraw so one edit causes one redraw; left set, it
			// would redraw on every resume.
			spclass.edit().putInt("UpClassJbxx", 0).commit();
			showClass();
		}
		// Umeng page tracking: onPageStart here pairs with onPageEnd in onPause under the same
		// page name.
		MobclickAgent.onPageStart("ClassIndexActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ClassIndexActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Reads data directly, so calling notifyDataSetChanged after each change to data is what
	 * refreshes the list.
	 */
	class MemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every view in the row is set below on each call, including
			// hiding the mark.
			if (convertView == null) {
				convertView = LayoutInflater.from(ClassIndexActivity.this).inflate(R.layout.layout_class_member_item, null);
			}
			ClassPopemData member = data.get(position);
			((TextView) convertView.findViewById(R.id.txt_name)).setText(member.getCardName());
			ImageView mark = (ImageView) convertView.findViewById(R.id.image_popem);
			// Popem 0 hides the mark. 2 shows the creator mark, and any other positive value, such
			// as 1, shows the administrator mark.
			mark.setVisibility(member.getPopem() > 0 ? View.VISIBLE : View.GONE);
			mark.setImageResource(member.getPopem() == 2 ? R.drawable.mark_class_create_person : R.drawable.mark_class_administrator);
			// An empty header URL passes null so the loader shows the placeholder.
			ImageLoader.getInstance().displayImage(member.getTHeaderUrl().length() > 0
					? ImageUrlHelper.imageUrlSmall(member.getTHeaderUrl()) : null,
					(CircularImage) convertView.findViewById(R.id.image_head), options);
			return convertView;
		}
	}
}
