/*
 * Shows the help centre: a checkbox turns the floating helper on or off, and eight rows each
 * choose a help topic. The "help" preferences hold isStart (default true), the screen width and
 * status bar height stored when the helper is switched on, and helpType, the chosen topic from 1
 * to 8. Switching on starts IsBackGround; switching off stops both IsBackGround and FloatService.
 * Choosing a topic stores helpType, sends a local GONE_HELP_SHOW broadcast and opens NewActivity.
 * onResume and onPause report page start and end to MobclickAgent.
 */
package com.galnorix.schoolink.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helpfloat.NewActivity;
import com.galnorix.schoolink.service.FloatService;
import com.galnorix.schoolink.service.IsBackGround;

import java.lang.reflect.Field;

/**
 * 帮助中心
 * 
 */

public class HelpCenter extends BaseActivityTop {
	Button back;
	SharedPreferences sphelp;
	CheckBox checkBox_helper;
	LocalBroadcastManager locb;
	int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help_center);
		sphelp = getSharedPreferences("help", Context.MODE_PRIVATE);
		checkBox_helper = (CheckBox) findViewById(R.id.checkBox_helper);
		back = (Button) findViewById(R.id.back);
		locb = LocalBroadcastManager.getInstance(this);
		// isStart defaults to true, so the box starts checked when nothing is stored. Setting it
		// before the listener is attached keeps this restore from starting or stopping services.
		if (sphelp.getBoolean("isStart", true)) {
			checkBox_helper.setChecked(true);
		} else {
			checkBox_helper.setChecked(false);
		}
		checkBox_helper
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// isStart, the status bar height and the screen width are all
							// committed before startService is called.
							sphelp.edit().putBoolean("isStart", true).commit();
							 // 获取屏幕分辨率
							    WindowManager wm =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
							     // Pixel width of the default display as this window sees it.
							     width = wm.getDefaultDisplay().getWidth();
							     sphelp.edit().putInt("statusBarHeight", getStatusBarHeight(HelpCenter.this)).commit();
							     sphelp.edit().putInt("width", width).commit();
							Intent service = new Intent(HelpCenter.this,
									IsBackGround.class);
							startService(service);
						} else {
							sphelp.edit().putBoolean("isStart", false).commit();
							Intent serviceStop = new Intent();
							serviceStop.setClass(HelpCenter.this,
									IsBackGround.class);
							System.out.println("停止后台监管");
							// Both services are stopped; stopService on a service that is not
							// running has no effect.
							stopService(serviceStop);
							Intent serviceStops = new Intent();
							serviceStops.setClass(HelpCenter.this,
									FloatService.class);
							System.out.println("停止服务");
							stopService(serviceStops);
						}
					}

				});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/** 将此activity加入Activity列表中 **/
		AppManager.getAppManager().addActivity(this);

	}

	/*获取状态栏的高度*/
	public static int getStatusBarHeight(Context context){
		 
        // Starts at 0, which is also the result if any step below fails.
        int statusBarHeight = 0;
        try{
            // Looks up the status_bar_height dimension id by reflection on the platform's internal
            // dimen class, then resolves it to pixels through the given context's resources. Any
            // exception, such as a missing class or field or refused access, is printed and 0 is
            // returned.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field holds the resource id as an Integer, and toString followed by parseInt
            // turns it into an int id.
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        }catch(Exception e1){
            e1.printStackTrace();
        }
           
        return statusBarHeight;
    }
	
	
	public void HelpOnClick(View view) {
		// Rows ly_1 to ly_8 map to helpType 1 to 8; for example, ly_3 stores 3. A view with any
		// other id leaves helpType unchanged, but the broadcast and NewActivity below still run.
		switch (view.getId()) {
		case R.id.ly_1:
			sphelp.edit().putInt("helpType", 1).commit();
			break;
		case R.id.ly_2:
			sphelp.edit().putInt("helpType", 2).commit();
			break;
		case R.id.ly_3:
			sphelp.edit().putInt("helpType", 3).commit();
			break;
		case R.id.ly_4:
			sphelp.edit().putInt("helpType", 4).commit();
			break;
		case R.id.ly_5:
			sphelp.edit().putInt("helpType", 5).commit();
			break;
		case R.id.ly_6:
			sphelp.edit().putInt("helpType", 6).commit();
			break;
		case R.id.ly_7:
			sphelp.edit().putInt("helpType", 7).commit();
			break;
		case R.id.ly_8:
			sphelp.edit().putInt("helpType", 8).commit();
			break;
		default:
			break;
		}

		Intent intents = new Intent("com.galnorix.schoolink.GONE_HELP_SHOW");
		// A LocalBroadcastManager broadcast reaches only receivers registered with
		// LocalBroadcastManager inside this app process.
		locb.sendBroadcast(intents);
		Intent intent = new Intent(this, NewActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("HelpCenter");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HelpCenter");
		MobclickAgent.onPause(this);
	}

}
