/*
 * Shows one notification (a system notice, an invitation or an application) and lets the user
 * agree to it or refuse it. onCreate reads every value from the launching Intent's extras, then
 * setData fills the labels and decides, from Type and Respond, whether the agree/refuse row or a
 * result stamp is shown. The avatar loads from the header URL, with a fallback colour picked by
 * name length. Agree and refuse send a GET through AsyncHttpClient, except that a class invitation
 * first opens NewPeopleName for a result. Each success records 1 (agree) or 2 (refuse) in
 * BACK_DATA_RESPOND_VALUE, writes "back"=1 to the "user" preferences and sets a result Intent
 * carrying "Value".
 */
package com.galnorix.schoolink.notify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.helper.DialogActivity;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.pop.MoreDIYTwoPOP;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class XTMessageIndex extends BaseActivityTop {
	// 当前页面变量
	TextView className,gonggao,leaveMessage,name,telnum,messageTitle;
	Button agree,refuse,back;
	ImageView touxiang,img_agreeOrrefuse;
	SharedPreferences spuser;
	/**
	 * Reused for each label: every assignment builds a new builder whose leading label is greyed
	 * before it is handed to a TextView.
	 */
	SpannableStringBuilder style;
	/**
	 * Request code passed when NewPeopleName is started from ButtonYes; its answer comes back in
	 * onActivityResult.
	 */
	private final static int BACK_BT_YES_RETURN = 1;
	MoreDIYTwoPOP moreDiyPop;
	ProgressDialog pd;
	LinearLayout ly_yesOrNo;
	/**
	 * Copied from Intent extras in onCreate and used both for display and for the request query
	 * strings; a missing extra becomes 0.
	 */
	int ClassID;
	int RelateUserID;
	/**
	 * In setData, 3 is a system notice, 1 an invitation and anything else an application; the
	 * response handlers update the screen only for 1 and 2.
	 */
	int Type;
	/**
	 * A value above 0 means the message concerns an organisation; 0 means a class.
	 */
	int TeamID;
	/**
	 * Read only when Respond is non-zero: 1 shows the agree stamp and any other value shows the
	 * refuse stamp.
	 */
	int RespondValue;
	/**
	 * 0 means not yet answered, so the agree/refuse row is shown for non-system messages.
	 */
	int Respond;
	String token;
	//设置头像
	DisplayImageOptions options;
	protected ImageLoader imageLoader;
	/**
	 * -1 means nothing answered yet, 1 agreed, 2 refused; the value is returned to the caller as
	 * the "Value" extra.
	 */
	int BACK_DATA_RESPOND_VALUE = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_xt_message_index);
		AppManager.getAppManager().addActivity(this);
		className = (TextView) findViewById(R.id.className);
		name = (TextView) findViewById(R.id.name);
		telnum = (TextView) findViewById(R.id.Telnum);
		touxiang = (ImageView) findViewById(R.id.peopleicon);

		gonggao = (TextView) findViewById(R.id.gonggao);
		agree = (Button) findViewById(R.id.agree);
		refuse = (Button) findViewById(R.id.refuse);
		back = (Button) findViewById(R.id.back_me);
		leaveMessage =(TextView) findViewById(R.id.leaveMessage);
		ly_yesOrNo =(LinearLayout) findViewById(R.id.ly_yesOrNo);
		messageTitle  =(TextView) findViewById(R.id.messageTitle);
		img_agreeOrrefuse =(ImageView) findViewById(R.id.img_agreeOrrefuse);
		
		//SharedPreferences
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		token = spuser.getString("Token", null);
		
		// These reads must come before setData, which branches on Type, TeamID, Respond and
		// RespondValue.
		RelateUserID = getIntent().getIntExtra("RelateUserID", 0);
		ClassID =  getIntent().getIntExtra("ClassID", 0);
		Type =  getIntent().getIntExtra("Type", 0);
		TeamID =  getIntent().getIntExtra("TeamID", 0);
		RespondValue =  getIntent().getIntExtra("RespondValue", 0);
		Respond =  getIntent().getIntExtra("Respond", 0);
		
		name.setText(getIntent().getStringExtra("RelateUserName"));
		telnum.setText(getIntent().getStringExtra("RelateUserMobile"));

		
		//设置头像
		imageLoader = ImageLoader.getInstance();
		// Every state (loading, empty URI, failure) shows the same default header image, so the
		// view is never blank while the fallback is chosen.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.header_bg_default)
			.showImageForEmptyUri(R.drawable.header_bg_default)
			.showImageOnFail(R.drawable.header_bg_default)
			.cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(100))
			.displayer(new FadeInBitmapDisplayer(100))// 淡入
			.build();
		
		
		//返回
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setData();
		
		// A non-empty header URL is loaded in small size through ImageUrlHelper; an empty one goes
		// straight to the coloured default.
		if (getIntent().getStringExtra("TRelateUserHeaderUrl").length()>0) {
			ImageLoader.getInstance().displayImage(ImageUrlHelper.imageUrlSmall(getIntent().getStringExtra("TRelateUserHeaderUrl")), touxiang,options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					// On a load failure the default is chosen by the length of the related user's
					// name, e.g. a three-character name gives the orange portrait.
					ImageLoader.getInstance().displayImage(handImageUrl(getIntent().getStringExtra("RelateUserName").length()), touxiang, options);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		} else {
			ImageLoader.getInstance().displayImage(handImageUrl(getIntent().getStringExtra("RelateUserName").length()), touxiang, options);
		}

		// 触发
		setup();
	}
	
	/**
	 * 设置界面内的数据
	 */
	void setData(){
		// Each label prefix is greyed by a span that covers exactly its characters: "联系人：" is 4
		// characters, so the span runs from 0 to 4, and "内容：" is 3, so it runs from 0 to 3.
		if (Type==3) {
			//是系统通知
			style =new SpannableStringBuilder("联系人："+getIntent().getStringExtra("RelateUserName"));  
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),0,4,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			gonggao.setText(style);
			
			style =new SpannableStringBuilder("内容："+getIntent().getStringExtra("Remark"));  
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),0,3,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			leaveMessage.setText(style);
			if (TeamID>0) {
				messageTitle.setText("组织系统消息");
				style =new SpannableStringBuilder("组织："+getIntent().getStringExtra("Name"));  
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),0,3,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				className.setText(style);
			}else{
				messageTitle.setText("班级系统消息");
				style =new SpannableStringBuilder("班级："+getIntent().getStringExtra("Name"));  
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),0,3,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				className.setText(style);
			}
			
		}else if (Type==1) {
			//邀请消息
			style =new SpannableStringBuilder("邀请人："+getIntent().getStringExtra("RelateUserName"));  
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),0,4,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			gonggao.setText(style);
			
			style =new SpannableStringBuilder("内容："+getIntent().getStringExtra("Remark"));  
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),0,3,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			leaveMessage.setText(style);
			if (TeamID>0) {
				messageTitle.setText("邀请加入组织");
				// "邀请组织：" and "邀请班级：" are five characters, hence the span end of 5 here and in the
				// application branch.
				style =new SpannableStringBuilder("邀请组织："+getIntent().getStringExtra("Name"));  
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),0,5,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				className.setText(style);
			}else{
				messageTitle.setText("邀请加入班级");
				style =new SpannableStringBuilder("邀请班级："+getIntent().getStringExtra("Name"));  
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),0,5,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				className.setText(style);
			}

			
			
		}else{
			//申请消息
			style =new SpannableStringBuilder("申请人："+getIntent().getStringExtra("RelateUserName"));  
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),0,4,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			gonggao.setText(style);
			
			style =new SpannableStringBuilder("内容："+getIntent().getStringExtra("Remark"));  
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),0,3,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			leaveMessage.setText(style);
			if (TeamID>0) {
				messageTitle.setText("申请加入组织");
				style =new SpannableStringBuilder("申请组织："+getIntent().getStringExtra("Name"));  
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),0,5,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				className.setText(style);
			}else{
				messageTitle.setText("申请加入班级");
				style =new SpannableStringBuilder("申请班级："+getIntent().getStringExtra("Name"));  
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),0,5,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				className.setText(style);
			}

		}
		
		
		// System notices never offer a response. Other messages show the buttons while Respond is
		// 0, and once answered show only the agree or refuse stamp.
		if (Type==3) {
			ly_yesOrNo.setVisibility(View.GONE);
			img_agreeOrrefuse.setVisibility(View.GONE);
		}else if(Respond ==0){
			ly_yesOrNo.setVisibility(View.VISIBLE);
			img_agreeOrrefuse.setVisibility(View.GONE);
		}else{
			ly_yesOrNo.setVisibility(View.GONE);
			if (RespondValue ==1) {
				img_agreeOrrefuse.setVisibility(View.VISIBLE);
				img_agreeOrrefuse.setImageDrawable(getResources().getDrawable(R.drawable.chapter_agree));
			}else{
				img_agreeOrrefuse.setVisibility(View.VISIBLE);
				img_agreeOrrefuse.setImageDrawable(getResources().getDrawable(R.drawable.chapter_refuse));
			}
			
		}
	}
	
	/**
	 * 设置默认图片
	 */
	private String handImageUrl(int num) {
		String url = "drawable://";
		int numS;
		// Values 0 to 6 map directly and larger ones wrap by modulo 6, e.g. 8 becomes 2 (green)
		// and 12 becomes 0 (blue); a length is never negative, so default is never reached from a
		// length.
		if (num <=6) {
			numS = num;
		} else {
			numS = num % 6;
		}
		switch (numS) {
		// 0 and 1 share the blue portrait, so six colours cover seven cases.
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
		default:
			break;
		}
		return url;
	}
	
	/**
	 * 触发事件
	 */
	private void setup() {
		// 头像
		touxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes type "1" and the unmodified header URL extra to DialogActivity.
				Intent in = new Intent(XTMessageIndex.this, DialogActivity.class);
				in.putExtra("type", "1");
				in.putExtra("url", getIntent().getStringExtra("TRelateUserHeaderUrl"));
				startActivity(in);
			}
		});
		//拨号
		telnum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept in a field so that itemsOnClick can dismiss it; the two entries are dial
				// and send SMS, anchored at the bottom centre of R.id.main.
				moreDiyPop = new MoreDIYTwoPOP(XTMessageIndex.this, itemsOnClick, "选择操作", "拨打电话", 0,"发送短信",0);
				moreDiyPop.showAtLocation((View) XTMessageIndex.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		//同意
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pd is shared with the request callbacks, which dismiss it; disabling the button
				// blocks a second request while one is pending, and the failure paths enable it
				// again.
				pd = ProgressDialog.show(XTMessageIndex.this, "提示","加载中，请稍后……");
				agree.setClickable(false);
				ButtonYes();
			}
		});
		
		//拒绝
		refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd = ProgressDialog.show(XTMessageIndex.this, "提示","加载中，请稍后……");
				refuse.setClickable(false);
				ButtonNo();
			}
		});
		
		
	}

	//拒绝
	private void ButtonNo() {
		String url;
		// Only an organisation invitation goes to Org/SetAuthType, with flag=2 meaning refuse;
		// everything else goes to ClassInviteRespond with respondvalue=2.
		if (TeamID>0&&Type==1) {
			//作为组织拒绝
			 url="Org/SetAuthType.ashx?token="+token+"&orgID="+TeamID+"&classID="+ClassID+"&flag=2&relateUserID="+RelateUserID;
		} else {
			url="Notify/ClassInviteRespond.ashx?token="+token+"&TeamID="+TeamID+"&classid="+ClassID+"&relateuserid="+
					RelateUserID+
			"&type="+Type+"&respondvalue=2";
		}
		AsyncHttpClient client = new AsyncHttpClient();
		//连接超时,根据网络情况
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url),new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				TipsToast.showTips(XTMessageIndex.this,R.drawable.icon_popup_sad, getString(R.string.web_error));
				refuse.setClickable(true);
				refuse.setTextColor(getResources().getColor(R.color.PeaGreen));
				if(pd.isShowing())pd.dismiss();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// Decoded with the platform default charset, then parsed as a JSON object.
				String content = new String(responseBody);
				if(pd.isShowing())pd.dismiss();
				try {
					JSONObject json = new JSONObject(content);
					// A "Result" of 0 is success; any other value shows the server's "Message". A
					// missing field throws JSONException and ends up in the catch below.
					int code = json.getInt("Result");
					if (code==0) {
						//成功
						BACK_DATA_RESPOND_VALUE = 2;
						setResult(RESULT_OK, new Intent().putExtra("Value", BACK_DATA_RESPOND_VALUE));
						// Written before the screen is updated, so the flag is set even for a Type
						// with no matching branch.
						spuser.edit().putInt("back", 1).commit();
						//-1：无结果 1：同意  2：拒绝
						if (Type==1) {
							agree.setVisibility(View.GONE);
							refuse.setVisibility(View.GONE);
							ly_yesOrNo.setVisibility(View.GONE);
							img_agreeOrrefuse.setVisibility(View.VISIBLE);
							img_agreeOrrefuse.setImageDrawable(getResources().getDrawable(R.drawable.chapter_refuse));
						}else if (Type==2) {
							ly_yesOrNo.setVisibility(View.GONE);
							agree.setVisibility(View.GONE);
							refuse.setVisibility(View.GONE);
							img_agreeOrrefuse.setVisibility(View.VISIBLE);
							img_agreeOrrefuse.setImageDrawable(getResources().getDrawable(R.drawable.chapter_refuse));
						}
					} else {
						// Restores the button so the user can retry after a server-side rejection.
						refuse.setClickable(true);
						refuse.setTextColor(getResources().getColor(R.color.PeaGreen));
						TipsToast.showTips(XTMessageIndex.this,R.drawable.icon_popup_sad,json.getString("Message"));
					}
				} catch (JSONException e) {
					TipsToast.showTips(XTMessageIndex.this,R.drawable.icon_popup_sad, "数据异常");
					refuse.setClickable(true);
					refuse.setTextColor(getResources().getColor(R.color.PeaGreen));
					e.printStackTrace();
				  }
			  }
			});
	}

	//同意
	private void ButtonYes() {
		//邀请1：确认后需录入学生姓名
		if (Type==1&&TeamID==0) {
			if(pd.isShowing())pd.dismiss();
			Intent in = new Intent(this, NewPeopleName.class);
			in.putExtra("ClassID",ClassID );
			// Falls back to -1 if the extra is missing, unlike the 0 default used when the
			// RelateUserID field was filled.
			in.putExtra("RelateUserID", getIntent().getIntExtra("RelateUserID", -1));
			in.putExtra("Type", Type);
			startActivityForResult(in, BACK_BT_YES_RETURN);
		} else {
			// 邀请（作为班级）或者申请(作为主账号)
			String url;
			// Same split as ButtonNo, using flag=1 for the organisation endpoint and
			// respondvalue=1 for the class endpoint.
			if (TeamID>0&&Type==1) {
				//组织邀请（作为组织）
				 url="Org/SetAuthType.ashx?token="+token+"&orgID="+TeamID+"&classID="+ClassID+"&flag=1&relateUserID="+RelateUserID;
			} else {
				//班级邀请或申请(作为主账号)
				url="Notify/ClassInviteRespond.ashx?token="+token
						+"&classid="+ClassID+"&relateuserid="+RelateUserID+"&type="+Type+"&TeamID="+TeamID+
						"&respondvalue=1";
			}
			AsyncHttpClient client = new AsyncHttpClient();
			//连接超时,根据网络情况
			int webtime = Integer.valueOf(getString(R.string.short_time));
			client.setTimeout(webtime);
			client.get(ServiceHelper.URL(url),new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					TipsToast.showTips(XTMessageIndex.this,R.drawable.icon_popup_sad, getString(R.string.web_error));
					agree.setClickable(true);
					agree.setTextColor(getResources().getColor(R.color.PeaGreen));
					if(pd.isShowing())pd.dismiss();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					String content = new String(responseBody);
					if(pd.isShowing())pd.dismiss();
					try {
						JSONObject json = new JSONObject(content);
						int code = json.getInt("Result");
						if (code == 0) {
							//成功
							spuser.edit().putInt("back", 1).commit();
							BACK_DATA_RESPOND_VALUE = 1;
							setResult(RESULT_OK, new Intent().putExtra("Value", BACK_DATA_RESPOND_VALUE));
							//-1：无结果 1：同意  2：拒绝
							if (Type==1) {
								//邀请
								agree.setVisibility(View.GONE);
								refuse.setVisibility(View.GONE);
								img_agreeOrrefuse.setVisibility(View.VISIBLE);
								img_agreeOrrefuse.setImageDrawable(getResources().getDrawable(R.drawable.chapter_agree));
							}else if (Type==2) {
								//申请
								ly_yesOrNo.setVisibility(View.GONE);
								agree.setVisibility(View.GONE);
								refuse.setVisibility(View.GONE);
								img_agreeOrrefuse.setVisibility(View.VISIBLE);
								img_agreeOrrefuse.setImageDrawable(getResources().getDrawable(R.drawable.chapter_agree));
							}
						} else {
							agree.setClickable(true);
							agree.setTextColor(getResources().getColor(R.color.PeaGreen));
							TipsToast.showTips(XTMessageIndex.this,R.drawable.icon_popup_sad,json.getString("Message"));
						}
					} catch (JSONException e) {
						TipsToast.showTips(XTMessageIndex.this,R.drawable.icon_popup_sad, "数据异常");
						agree.setClickable(true);
						agree.setTextColor(getResources().getColor(R.color.PeaGreen));
						e.printStackTrace();
					  }
				  }
				});
		}
	}
	
	/**
	 * 拨打电话或发送短信的pop 点击触发事件
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Read from the Intent again at click time rather than taken from the telnum view.
			String RelateUserMobile = getIntent().getStringExtra("RelateUserMobile");
			// Dismissed before the switch, so the popup closes even when the clicked id matches
			// neither entry.
			moreDiyPop.dismiss();
			switch (v.getId()) {
			case R.id.pop_diy_ones:
				Uri tel = Uri.parse("tel:" + RelateUserMobile);
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call by itself.
				Intent intent = new Intent(Intent.ACTION_DIAL, tel);
				startActivity(intent);
				break;
			case R.id.pop_diy_twos:
				Uri sms = Uri.parse("sms:" + RelateUserMobile);
				// An "sms:" URI opened with ACTION_VIEW hands the number to a messaging app.
				Intent intents = new Intent(Intent.ACTION_VIEW, sms);
				startActivity(intents);
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
		super.onActivityResult(requestCode, resultCode, datas);
		// Only RESULT_OK from the name-entry screen counts as agreement. Any other result leaves
		// the buttons on screen, clickable again, so the user can try again.
		if (resultCode != RESULT_OK) {
			agree.setClickable(true);
		} else {
			// Repeats the success steps of ButtonYes with value 1, because the name-entry screen
			// stands in for the server request in the class-invitation path.
			spuser.edit().putInt("back", 1).commit();
			BACK_DATA_RESPOND_VALUE = 1;
			setResult(RESULT_OK, new Intent().putExtra("Value", BACK_DATA_RESPOND_VALUE));
				//-1：无结果 1：同意  2：拒绝
			if (Type==1) {
				ly_yesOrNo.setVisibility(View.GONE);
				img_agreeOrrefuse.setVisibility(View.VISIBLE);
				img_agreeOrrefuse.setImageDrawable(getResources().getDrawable(R.drawable.chapter_agree));
			}else if (Type==2) {
				ly_yesOrNo.setVisibility(View.GONE);
				img_agreeOrrefuse.setVisibility(View.VISIBLE);
				img_agreeOrrefuse.setImageDrawable(getResources().getDrawable(R.drawable.chapter_agree));
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//给浮框赋值
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		// Analytics page tracking, paired with onPageEnd and onPause in onPause under the same
		// page name.
		MobclickAgent.onPageStart("XTMessageIndex");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A result is attached only once a response succeeded, since -1 means nothing was
		// answered. It is also set as soon as the answer succeeds, since a screen that finishes
		// pauses only after its result has been taken.
		if (BACK_DATA_RESPOND_VALUE!=-1) {
			System.out.println("有返回结果");
			Intent in = new Intent();
			in.putExtra("Value",BACK_DATA_RESPOND_VALUE);
			setResult(RESULT_OK, in);
		}
		// Must match the page name given to onPageStart in onResume.
		MobclickAgent.onPageEnd("XTMessageIndex");
		MobclickAgent.onPause(this);
	}
}
