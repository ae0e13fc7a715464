/*
 * An Android screen that shows the user's system notifications, fetched page by page from the
 * server, and lets the user answer invitations, open linked message pages, share messages for
 * points and clear the whole list. onResume starts a load of page 1 when the "back" flag in the
 * "user" preferences asks for one. getData requests one page, parses it into NotifyMessageData
 * objects and posts them to the main-thread handler. The handler replaces or extends the shared
 * data list that MyAdapter renders. The Position field ties a clicked row to the result that later
 * arrives in onActivityResult, which updates that row in place without a reload.
 */
package com.galnorix.schoolink.notify;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.NotifyMessageData;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.pop.MoreDIYPOP;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//系统消息首页
public class XTMessageList extends BaseActivityTop {

	Button back;
	/**
	 * Used in two ways: as the request code when opening NewPeopleName, and as the value of the
	 * "back" preference that makes onResume reload. onCreate writes it so the first onResume loads
	 * page 1, and onResume then writes 0.
	 */
	private static final int BACK_BT_YES_RETURN = 1;
	/**
	 * Request code for XTMessageIndex. Its "Value" result extra decides whether onActivityResult
	 * marks the row as agreed or refused.
	 */
	private static final int BACK_LY_RETURN = 2;

	XListView lv;
	/**
	 * One-based page to request next. Refresh and resume reset it to 1. The handler reads it when
	 * a response arrives and uses 1 to mean "replace the list" and any other value to mean
	 * "append".
	 */
	int Pageid = 1;
	/**
	 * Sent as pageSize on every page request and never changed.
	 */
	int PageSize = 10;
	SharedPreferences spuser;
	String token;
	/**
	 * Rows shown by MyAdapter. On page 1 the handler swaps in a new list object, so the adapter
	 * always reads this field instead of keeping its own reference.
	 */
	ArrayList<NotifyMessageData> data;
	ProgressDialog pd;
	/**
	 * PageCount from the last successful response. It is 0 until the first page arrives, and
	 * onLoadMore compares it with Pageid to decide whether another page exists.
	 */
	int MaxPageId = 0;
	Handler mHandler;
	MyAdapter adapter;
	SharedPreferences spclass;
	Button add;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	NotificationManager nm;
	MoreDIYPOP popMoreDiy;
	IntentFilter intentfilerxx;
	/**
	 * Index in data of the row last clicked or acted on, and -1 before any click. onActivityResult
	 * writes its result to this row.
	 */
	int Position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xtxx_classinfo_list);
		AppManager.getAppManager().addActivity(this);

		lv = (XListView) this.findViewById(R.id.lv_news);
		add = (Button) this.findViewById(R.id.qingk);
		back = (Button) findViewById(R.id.back);

		spuser = getSharedPreferences("user", MODE_PRIVATE);
		spclass = getSharedPreferences("class", MODE_PRIVATE);
		token = spuser.getString("Token", null);

		data = new ArrayList<NotifyMessageData>();

		// Arms the reload flag so the onResume that follows creation loads page 1 with a progress
		// dialog.
		spuser.edit().putInt("back", BACK_BT_YES_RETURN).commit();

		// The adapter is created here but is only attached to the list by the handler when page 1
		// arrives.
		adapter = new MyAdapter(XTMessageList.this);

		imageLoader = ImageLoader.getInstance();
		// While loading, a plain colour shows. A default header shows for an empty URI or a failed
		// load. Images are cached in memory and on disk. RGB_565 uses two bytes per pixel instead
		// of four. resetViewBeforeLoading clears a recycled row's old avatar before the new one
		// loads.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.MilkyWhite)
				.showImageForEmptyUri(R.drawable.header_bg_default)
				.showImageOnFail(R.drawable.header_bg_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();

		// 允许刷新时获取
		lv.setPullLoadEnable(true);
		// Both pull-to-refresh and load-more are on at first. The load-more footer is switched off
		// later by getData once the last page is reached.
		lv.setPullRefreshEnable(true);
		mHandler = new Handler();

		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		String time = sdf.format(new Date());
		lv.setRefreshTime(time);

		// 返回键
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 清空消息
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popMoreDiy = new MoreDIYPOP(XTMessageList.this, onclick,
						"确定要清空消息列表吗？", "确认", 1);
				popMoreDiy.showAtLocation(
						(View) XTMessageList.this.findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		// Both callbacks post their work with a zero delay, so it runs on a later pass of the main
		// thread's message loop rather than inside the list's own callback.
		lv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"MM-dd HH:mm:ss");
						String time = sdf.format(new Date()); // 获取系统当前时间
						lv.setRefreshTime(time);
						// Resetting to page 1 makes the handler replace data with the fresh list
						// instead of appending to it.
						Pageid = 1;
						getData();
					}
				}, 0);
			}

			@Override
			public void onLoadMore() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Example: with MaxPageId 3 and Pageid 2, Pageid becomes 3 and page 3 is
						// requested. When that response arrives, getData sees 3 >= 3 and switches
						// load-more off. Before any response MaxPageId is 0, so this branch falls
						// to the else and stops loading.
						if (MaxPageId >= Pageid) {
							Pageid = Pageid + 1;
							adapter.notifyDataSetChanged();
							getData();
						} else {
							lv.setPullLoadEnable(false);
							lv.stopLoadMore();
						}
					}
				}, 0);
			}
		});
		// 校信列表选定
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The click position counts the list's header row, so one is subtracted to get the
				// data index. Any exception, such as an index out of range, is swallowed by the
				// catch below.
				int po = arg2 - 1;
				Position = po;
				try {
					// Type 4 rows open their MessageUrl in BannerWebActivity, and only when the
					// URL is non-empty. Every other type opens XTMessageIndex with the row's
					// fields and waits for a BACK_LY_RETURN result.
					if (data.get(po).getType() == 4) {
						// 校信
						if (data.get(po).getMessageUrl().length() > 0) {
							Intent intent = new Intent(XTMessageList.this,
									BannerWebActivity.class);
							intent.putExtra("BannerUrl", data.get(po).getMessageUrl());
							startActivity(intent);
						}
					}
					else{
						Intent in = new Intent(XTMessageList.this,
								XTMessageIndex.class);
						in.putExtra("ClassID", data.get(po).getClassID());
						in.putExtra("Type", data.get(po).getType());
						in.putExtra("Name", data.get(po).getName());
						in.putExtra("Remark", data.get(po).getRemark());
						in.putExtra("RelateUserID", data.get(po)
								.getRelateUserID());
						in.putExtra("RelateUserName", data.get(po)
								.getRelateUserName());
						in.putExtra("RelateUserMobile", data.get(po)
								.getRelateUserMobile());
						in.putExtra("TRelateUserHeaderUrl",
								data.get(po).getTRelateUserHeaderUrl());
						in.putExtra("Respond", data.get(po).getRespond());
						in.putExtra("RespondValue", data.get(po)
								.getRespondValue());
						in.putExtra("TeamID", data.get(po).getTeamID());
						in.putExtra("Time", data.get(po).getTime());
						XTMessageList.this.startActivityForResult(in,
								BACK_LY_RETURN);
					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Passed to MoreDIYPOP as its click handler. Only the pop_diy_one choice acts: it closes the
	 * popup and asks the server to clear every notification.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_diy_one:
				popMoreDiy.dismiss();
				String url = "Notify/ClassInviteClear.ashx?token="
						+ token;
				AsyncHttpClient client = new AsyncHttpClient();
				// The timeout comes from a string resource parsed as an integer. A non-numeric
				// value there throws NumberFormatException before the request is sent.
				int webtime = Integer.valueOf(getString(R.string.short_time));
				client.setTimeout(webtime); // 设置链接超时
				client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String content = new String(arg2);
						try {
							JSONObject json = new JSONObject(content);
							// Result 0 means the server cleared the list. The local rows are
							// emptied, load-more is switched off, RESULT_OK is set for the calling
							// screen and this screen finishes. Any other Result shows the server's
							// Message.
							if (json.getInt("Result") == 0) {
								setResult(RESULT_OK);

								data.clear();
								adapter.notifyDataSetChanged();
								lv.setPullLoadEnable(false);
								lv.stopLoadMore();
								TipsToast.showTips(XTMessageList.this,
										R.drawable.icon_popup_happy, "列表已清空");
								XTMessageList.this.finish();
							} else {
								TipsToast.showTips(XTMessageList.this,
										R.drawable.icon_popup_sad,
										json.getString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						TipsToast.showTips(XTMessageList.this,
								R.drawable.icon_popup_sad,
								getString(R.string.web_error));
					}
				});
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("XTxxClassInfoList");
		MobclickAgent.onResume(this);

		// The default of 3 leaves the flag unset, and only the value BACK_BT_YES_RETURN triggers a
		// reload. Writing 0 afterwards means later resumes, such as returning from a child screen,
		// keep the current list and any rows already updated locally.
		if (spuser.getInt("back", 3) == BACK_BT_YES_RETURN) {
			this.Pageid = 1;
			pd = ProgressDialog.show(XTMessageList.this, "提示", "加载中，请稍后……");
			getData();
			spuser.edit().putInt("back", 0).commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("XTxxClassInfoList");
		MobclickAgent.onPause(this);
	}

	/**
	 * Created on the main thread, so it receives getData's messages there and may touch views. A
	 * message with what 1 carries a parsed page. Any other value marks a failed request. Both list
	 * indicators are stopped first in either case.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			lv.stopRefresh();
			lv.stopLoadMore();
			if (msg.what == 1) {
				if (pd != null) {
					pd.dismiss();
				}
				if (Pageid == 1) {
					// Page 1 replaces the whole list and sets the adapter again, which rebuilds
					// the list from the top. Later pages are appended and only a redraw is
					// requested.
					data = (ArrayList<NotifyMessageData>) msg.obj;
					lv.clearFocus();
					lv.setAdapter(adapter);
				} else {
					data.addAll((ArrayList<NotifyMessageData>) msg.obj);
					adapter.notifyDataSetChanged();
				}
			} else {
				pd.dismiss();
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Builds the page request from token, Pageid and PageSize, and parses the JSON reply into a
	 * new list. It hands that list to the handler, and the handler alone changes data. Pageid is
	 * read again when the reply is handled, not captured when the request is sent.
	 */
	private void getData() {
		final ArrayList<NotifyMessageData> list = new ArrayList<NotifyMessageData>();
		String url = "Notify/ClassInvite.ashx?token="
				+ token + "&pageID=" + Pageid + "&pageSize=" + PageSize;
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime); // 设置链接超时
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String content = new String(arg2);
				System.out.println(content);
				try {
					JSONObject ja = new JSONObject(content);
					// Example: if PageCount is 2 and Pageid is 2, load-more is switched off. If
					// Pageid is 1, load-more stays on.
					int PageCount = ja.getInt("PageCount");
					MaxPageId = PageCount;
					if (Pageid >= MaxPageId) {
						lv.setPullLoadEnable(false);
						lv.stopLoadMore();
					} else {
						lv.setPullLoadEnable(true);
					}
					JSONArray json = ja.getJSONArray("List");
					System.out.println("系统消息长度为：" + json.length());
					// Writes XTMessageLength into the "class" preferences: 0 for an empty page and
					// 1 otherwise. It also shows a "no new messages" toast for an empty page. The
					// check runs for every page, not only the first.
					if (json.length() == 0) {
						spclass.edit().putInt("XTMessageLength", 0).commit();
						TipsToast.showTips(XTMessageList.this,
								R.drawable.icon_popup_sad, "无新消息");
					} else {
						spclass.edit().putInt("XTMessageLength", 1).commit();
					}
					// Every key is read with getInt or getString, which throw JSONException when a
					// key is missing or has the wrong type. One bad item therefore drops the whole
					// page: no message is sent, and the catch only dismisses the dialog.
					for (int i = 0; i < json.length(); i++) {
						NotifyMessageData nmd = new NotifyMessageData();
						nmd.setClassID(json.getJSONObject(i).getInt("ClassID"));
						nmd.setType(json.getJSONObject(i).getInt("Type"));
						nmd.setTeamID(json.getJSONObject(i).getInt("TeamID"));
						nmd.setName(json.getJSONObject(i).getString("Name"));
						nmd.setRemark(json.getJSONObject(i).getString("Remark"));
						nmd.setRelateUserID(json.getJSONObject(i).getInt(
								"RelateUserID"));
						nmd.setRelateUserName(json.getJSONObject(i).getString(
								"RelateUserName"));
						nmd.setRelateUserMobile(json.getJSONObject(i).getString(
								"RelateUserMobile"));
						nmd.setTRelateUserHeaderUrl(json.getJSONObject(i)
								.getString("TRelateUserHeaderUrl"));
						nmd.setRespond(json.getJSONObject(i).getInt("Respond"));
						nmd.setRespondValue(json.getJSONObject(i).getInt(
								"RespondValue"));
						nmd.setTime(json.getJSONObject(i).getString("Time"));
						// 获得消息WAP地址
						nmd.setMessageUrl(json.getJSONObject(i).getString(
								"MessageUrl"));
						// 获得分享信息
						nmd.setMessageID(json.getJSONObject(i).getInt(
								"MessageID"));
						nmd.setMessageScore(json.getJSONObject(i).getInt(
								"MessageScore"));
						nmd.setIsCanShare(json.getJSONObject(i).getInt(
								"IsCanShare"));
						nmd.setShareUrl(json.getJSONObject(i).getString(
								"ShareUrl"));
						nmd.setShareIcon(json.getJSONObject(i).getString(
								"ShareIcon"));
						nmd.setShareTitle(json.getJSONObject(i).getString(
								"ShareTitle"));

						list.add(nmd);
					}
					// The message is delivered on the main thread even though it is built in the
					// network callback.
					Message message = Message.obtain();
					message.what = 1;
					message.obj = list;
					handler.sendMessageDelayed(message, 0);
				} catch (JSONException e) {
					pd.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				TipsToast.showTips(XTMessageList.this,
						R.drawable.icon_popup_sad, getString(R.string.web_error));
				// A failure still posts a message, with what 2 and an empty list, so the handler
				// stops the indicators and dismisses the dialog.
				Message message = Message.obtain();
				message.what = 2;
				message.obj = list;
				handler.sendMessageDelayed(message, 0);
			}
		});
	}

	private String handImageUrl(int num) {
		int numS;
		String url="drawable://";
		if (num <= 6) {
			numS = num;
		} else {
			numS = num % 6;
		}
		switch (numS) {
		case 0:
			url+=R.drawable.head_portrait_parent_blue_60;
			break;
		case 1:
			url+=R.drawable.head_portrait_parent_blue_60;
			break;
		case 2:
			url+=R.drawable.head_portrait_parent_green_60;
			break;
		case 3:
			url+=R.drawable.head_portrait_parent_orange_60;
			break;
		case 4:
			url+=R.drawable.head_portrait_parent_red_60;
			break;
		case 5:
			url+=R.drawable.head_portrait_parent_violet_60;
			break;
		case 6:
			url+=R.drawable.head_portrait_parent_yellow_60;
			break;
		}
		return url;
	}

	/**
	 * Renders data rows into layout_system_message_item views. It reads the outer data field on
	 * each call, so it follows the list after the handler replaces it.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			Map<String, Object> map = (Map) data.get(position);
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

			// A new view is inflated only when there is no recycled one. The holder stored as the
			// tag saves looking up each child view again on later binds.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.layout_system_message_item, null);
				holder.touxiang = (CircularImage) convertView
						.findViewById(R.id.peopleicon);
				holder.yesOrno = (ImageView) convertView
						.findViewById(R.id.yesOrno);
				holder.classname = (TextView) convertView
						.findViewById(R.id.classname);
				holder.zhaiyao = (TextView) convertView.findViewById(R.id.zhaiyao);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.yes = (Button) convertView.findViewById(R.id.yes);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A non-empty header URL loads the small version of that image. If it fails, the
			// avatar falls back to a default chosen by the length of the user's name. The position
			// < data.size() check covers a failure callback that arrives after the list has been
			// cleared or replaced with fewer rows.
			if(data.get(position).getTRelateUserHeaderUrl().length()>0){
				final ViewHolder holder1 = holder;
				ImageLoader.getInstance().displayImage(ImageUrlHelper.imageUrlSmall(data.get(position)
								.getTRelateUserHeaderUrl()), holder.touxiang,
								options, new ImageLoadingListener() {
									
									@Override
									public void onLoadingStarted(String arg0, View arg1) {
										
									}
									
									@Override
									public void onLoadingFailed(String arg0, View arg1,
											FailReason arg2) {
										// 头像加载失败时按姓名长度显示默认头像
										if(position<data.size()){
											ImageLoader.getInstance().displayImage(
													handImageUrl(data.get(position)
															.getRelateUserName().length()),
													holder1.touxiang, options);
										}
									}
									
									@Override
									public void onLoadingComplete(String arg0, View arg1,
											Bitmap arg2) {
										
									}
									
									@Override
									public void onLoadingCancelled(String arg0, View arg1) {
										
									}
								});
			}else{
				ImageLoader.getInstance().displayImage(
						handImageUrl(data.get(position)
								.getRelateUserName().length()),
						holder.touxiang, options);
			}

			holder.classname.setText(data.get(position).getName());
			holder.zhaiyao.setText(data.get(position).getRemark());
			holder.time.setText(data.get(position).getTime());
			holder.name.setText(data.get(position)
					.getRelateUserName());
			// 设置按键显示情况
			if (data.get(position).getType() == 1) {
				if (data.get(position).getRespond() == 0) {
					holder.yes.setText("同意");
					holder.yes.setVisibility(View.VISIBLE);
					holder.yesOrno.setVisibility(View.GONE);
				} else if (data.get(position).getRespond() == 1) {
					holder.yes.setVisibility(View.GONE);
					// 已回应
					if (data.get(position).getRespondValue() == 1) {
						holder.yesOrno.setVisibility(View.VISIBLE);
						holder.yesOrno.setImageDrawable(getResources()
								.getDrawable(R.drawable.chapter_agree));
					} else {
						holder.yesOrno.setVisibility(View.VISIBLE);
						holder.yesOrno.setImageDrawable(getResources()
								.getDrawable(R.drawable.chapter_refuse));
					}
				}
			} else {
				if (data.get(position).getType() == 2) {
					if (data.get(position).getRespond() == 0) {
						holder.yes.setText("同意");
						holder.yes.setVisibility(View.VISIBLE);
						holder.yesOrno.setVisibility(View.GONE);
					} else if (data.get(position).getRespond() == 1) {
						holder.yes.setVisibility(View.GONE);
						// 已回应
						if (data.get(position).getRespondValue() == 1) {
							holder.yesOrno.setVisibility(View.VISIBLE);
							holder.yesOrno.setImageDrawable(getResources()
									.getDrawable(R.drawable.chapter_agree));
						} else {
							holder.yesOrno.setVisibility(View.VISIBLE);
							holder.yesOrno.setImageDrawable(getResources()
									.getDrawable(R.drawable.chapter_refuse));
						}
					}
				} else {
					if (data.get(position).getType() == 3) {
						// 不显示这两个按键
						holder.yes.setVisibility(View.GONE);
						holder.yesOrno.setVisibility(View.GONE);
					} else {
						if (data.get(position).getType() == 4) {
							// 是否可以转发
							if (data.get(position).getIsCanShare() == 1) {
								// 显示转发
								holder.yes.setText("分享");
								holder.yes.setVisibility(View.VISIBLE);
							} else {
								// 不显示按键
								holder.yes.setVisibility(View.GONE);
							}
						}
					}
				}
			}
			// 按键单击处理
			holder.yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 确认加入
					if (data.get(position).getType() == 1
							&& data.get(position).getTeamID() == 0) {
						Position = position;
						Intent in = new Intent(XTMessageList.this,
								NewPeopleName.class);
						in.putExtra("ClassID", data.get(position).getClassID());
						in.putExtra("RelateUserID",
								data.get(position).getRelateUserID());
						in.putExtra("Type", data.get(position).getType());
						startActivityForResult(in, BACK_BT_YES_RETURN);
					} else {
						// A type 1 invitation that has a TeamID is approved directly through
						// SetAuthType with flag=1. On Result 0 the row is marked as agreed locally
						// and redrawn, with no reload.
						if (data.get(position).getType() == 1
								&& data.get(position).getTeamID() > 0) {
							pd = ProgressDialog.show(XTMessageList.this, "提示",
									"加载中，请稍后……");
							String url = "Org/SetAuthType.ashx?token="
									+ token + "&orgID="
									+ data.get(position).getTeamID()
									+ "&classID="
									+ data.get(position).getClassID()
									+ "&flag=1&relateUserID="
									+ data.get(position).getRelateUserID();
							AsyncHttpClient client = new AsyncHttpClient();
							int webtime = Integer.valueOf(getString(R.string.short_time));
							client.setTimeout(webtime); // 设置链接超时
							client.get(ServiceHelper.URL(url),
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int arg0,
												Header[] arg1, byte[] arg2) {
											if (pd != null) {
												pd.dismiss();
											}
											// 返回成功
											try {
												String str = new String(arg2);
												JSONObject json = new JSONObject(
														str);
												if (json.getInt("Result") == 0) {
													// 同意后添加ICON显示
													data.get(position)
															.setRespond(1);
													data.get(position)
															.setRespondValue(1);
													adapter.notifyDataSetChanged();
												} else {
													TipsToast.showTips(
															XTMessageList.this,
															R.drawable.icon_popup_sad,
															json.getString("Message"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
												TipsToast.showTips(
														XTMessageList.this,
														R.drawable.icon_popup_sad,
														"数据异常");
											}
										}

										@Override
										public void onFailure(int arg0,
												Header[] arg1, byte[] arg2,
												Throwable arg3) {
											if (pd != null) {
												pd.dismiss();
											}
											TipsToast.showTips(
													XTMessageList.this,
													R.drawable.icon_popup_sad,
													getString(R.string.web_error));
										}
									});
						} else {
							// 消息转发
							if (data.get(position).getType() == 4
									&& data.get(position).getIsCanShare() == 1) {
								System.out.println("分享");
								// 积分转发
								UMSocialService mControllers = UMServiceFactory
										.getUMSocialService(data.get(position)
												.getShareUrl());
								String appID = "YOUR_WEIXIN_APP_ID";
								String appSecret = "YOUR_WEIXIN_APP_SECRET";
								// 添加微信朋友圈
								UMWXHandler wxCircleHandler = new UMWXHandler(
										XTMessageList.this, appID, appSecret);
								wxCircleHandler.setToCircle(true);
								wxCircleHandler.addToSocialSDK();
								// 设置微信朋友圈分享内容
								CircleShareContent circleMedia = new CircleShareContent();
								circleMedia.setTitle(data.get(position)
										.getShareTitle()); // 分享标题
								circleMedia.setShareContent(data.get(position)
										.getShareTitle());
								circleMedia.setTargetUrl(data.get(position)
										.getShareUrl());
								circleMedia.setShareImage(new UMImage(
										XTMessageList.this, data.get(position)
												.getShareIcon()));
								mControllers.setShareMedia(circleMedia);
								mControllers.postShare(
										XTMessageList.this,
										SHARE_MEDIA.WEIXIN_CIRCLE,
										new SocializeListeners.SnsPostListener() {

											@Override
											public void onStart() {
											}

											@Override
											public void onComplete(
													SHARE_MEDIA platform,
													int eCode,
													SocializeEntity entity) {
												if (eCode == 200) {
													//增加积分函数
													requeatInterface(data
															.get(position)
															.getMessageID(),
															data.get(
																	position)
																	.getMessageScore());
												} else {
													String eMsg = "";
													if (eCode == -101) {
														eMsg = "没有授权";
													}
													TipsToast.showTips(
															XTMessageList.this,
															R.drawable.icon_popup_sad,
															"分享失败[" + eCode
																	+ "] " + eMsg);
												}
											}
										});
							} else {

								// Reached when no branch above applies. The button reaching here
								// is the one shown for type 2 rows that await a response. It sends
								// respondvalue=1, which is an acceptance.
								pd = ProgressDialog.show(XTMessageList.this, "提示",
										"加载中，请稍后……");
								String url = "Notify/ClassInviteRespond.ashx?token="
										+ token
										+ "&classid="
										+ data.get(position).getClassID()
										+ "&relateuserid="
										+ data.get(position).getRelateUserID()
										+ "&type="
										+ data.get(position).getType()
										+ "&TeamID="
										+ data.get(position).getTeamID()
										+ "&respondvalue=1";
								AsyncHttpClient client = new AsyncHttpClient();
								int webtime = Integer.valueOf(getString(R.string.short_time));
								client.setTimeout(webtime); // 设置链接超时
								client.get(ServiceHelper.URL(url),
										new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(int arg0,
													Header[] arg1, byte[] arg2) {
												if (pd != null)
													pd.dismiss();
												try {
													JSONObject json = new JSONObject(new String(arg2));
													// A non-zero Result or unreadable JSON returns
													// early, so the row keeps its unanswered state. Only
													// success reaches the local update below.
													if (json.getInt("Result") != 0) {
														TipsToast.showTips(XTMessageList.this,
																R.drawable.icon_popup_sad,
																json.getString("Message"));
														return;
													}
												} catch (JSONException e) {
													TipsToast.showTips(XTMessageList.this,
															R.drawable.icon_popup_sad, "数据异常");
													return;
												}
												data.get(position)
														.setRespond(1);
												data.get(position)
														.setRespondValue(1);
												adapter.notifyDataSetChanged();
											}

											@Override
											public void onFailure(int arg0,
													Header[] arg1, byte[] arg2,
													Throwable arg3) {
												if (pd != null)
													pd.dismiss();
												TipsToast.showTips(
														XTMessageList.this,
														R.drawable.icon_popup_sad,
														getString(R.string.web_error));
											}
										});
							}
						}
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Child views of one row, stored as the row view's tag so a recycled view can be bound again
	 * without lookups.
	 */
	static class ViewHolder {
		public CircularImage touxiang;
		public ImageView yesOrno;
		public TextView classname;
		public TextView zhaiyao;
		public TextView time;
		public TextView name;
		public Button yes;
	}

	/**
	 * Acts only on RESULT_OK and updates the row at Position in memory. A BACK_BT_YES_RETURN
	 * result always means agreed. A BACK_LY_RETURN result depends on the returned "Value" extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent datas) {
		super.onActivityResult(requestCode, resultCode, datas);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case BACK_BT_YES_RETURN:
				data.get(Position).setRespond(1);
				data.get(Position).setRespondValue(1);
				adapter.notifyDataSetChanged();
				break;
			case BACK_LY_RETURN:
				System.out.println("修改数据更新列表");
				// A missing extra reads as 0, which goes to the else branch. There RespondValue 2
				// makes getView show the refuse stamp, because any value other than 1 is shown as
				// refused.
				if (datas.getIntExtra("Value", 0) == 1) {
					data.get(Position).setRespond(1);
					data.get(Position).setRespondValue(1);
					adapter.notifyDataSetChanged();
				} else {
					data.get(Position).setRespond(1);
					data.get(Position).setRespondValue(2);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * 分享加入积分
	 * 
	 */
	void requeatInterface(int messageID, int messageScore) {
		// Reports a completed share with the message's ID and score, and shows the server's
		// verdict in a toast. This request uses a fixed timeout of 30 * 1000 = 30000 milliseconds
		// instead of the short_time resource used by the other requests.
		String url = "Notify/ClassNotifyShareV4.ashx?token=" + token
				+ "&MessageID=" + messageID + "&MessageScore=" + messageScore;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30 * 1000); // 设置链接超时
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String content = new String(arg2);
					JSONObject json = new JSONObject(content);
					if (json.getInt("Result") == 0) {

						TipsToast.showTips(XTMessageList.this,
								R.drawable.icon_popup_happy, "增加积分成功");
					} else {
						TipsToast.showTips(XTMessageList.this,
								R.drawable.icon_popup_sad,
								json.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					TipsToast.showTips(XTMessageList.this,
							R.drawable.icon_popup_sad, "数据异常");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				TipsToast.showTips(XTMessageList.this,
						R.drawable.icon_popup_sad, "网络异常");
			}
		});
	}
}
