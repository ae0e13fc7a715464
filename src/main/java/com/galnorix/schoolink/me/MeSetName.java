/*
 * Lets the user set a display name that is kept in the "user" preferences. The field starts with
 * MeSetName when MeNamen is 1, which it becomes once a name has been saved here, and with Nick
 * otherwise. Saving strips all whitespace and rejects an empty result or one longer than 12
 * characters with a toast. Otherwise it stores the name, sets MeNamen to 1 and closes the screen.
 */
package com.galnorix.schoolink.me;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.TipsToast;

/**
 * 设置名称
 * 
 * 
 */
public class MeSetName extends BaseActivityTop {
	Button save;
	EditText cna;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_me_set_name);
		AppManager.getAppManager().addActivity(this);
		final SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);
		Button back = (Button) findViewById(R.id.back);
		save = (Button) findViewById(R.id.save);
		cna = (EditText) findViewById(R.id.ed_cna);
		// MeNamen defaults to 2, so until a name is saved here the Nick value fills the field. In
		// both branches the cursor is placed after the last character.
		if (spuser.getInt("MeNamen", 2) == 1) {
			cna.setText(spuser.getString("MeSetName", null));
			cna.setSelection(spuser.getString("MeSetName", null).length());
		} else {
			cna.setText(spuser.getString("Nick", null));
			cna.setSelection(spuser.getString("Nick", null).length());
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("CommitPrefEdits")
			@Override
			public void onClick(View v) {
				// \\s* removes every whitespace character, inner ones included: " ab c " becomes
				// "abc", length 3, which passes. The 12 limit counts Java chars, not bytes.
				String tt = cna.getText().toString().replaceAll("\\s*", "");
				Log.d("MeSetName", tt);
				if ("".equals(tt)) {
					TipsToast.showTips(MeSetName.this, R.drawable.icon_popup_sad,
							"姓名不能为空");
				} else if (tt.length() > 12) {
					TipsToast.showTips(MeSetName.this, R.drawable.icon_popup_sad,
							"姓名不能超过12个字符");
				} else {
					// MeNamen 1 makes the next opening show MeSetName instead of Nick.
					spuser.edit().putInt("MeNamen", 1).commit();
					spuser.edit().putString("MeSetName", tt).commit();

					finish();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("MeSetName");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeSetName");
		MobclickAgent.onPause(this);
	}

}
