/*
 * Shows the signed-in user's nick, sex and birthdate from the "user" preferences and lets the user
 * edit them. The name row opens MeSetName, the sex row opens a two-option popup handled by the
 * onclick field, and the birthdate text opens a date picker. The confirm button sends all three
 * shown values to Personal/ModifyBase.ashx with the stored token. On Result 0 it copies the
 * returned Profile back into the same preferences and closes. The shared spuser object is read by
 * onCreate, the save handler and onResume, which picks up a name edited elsewhere through the
 * MeNamen flag.
 */
package com.galnorix.schoolink.me;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TableRow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.pop.MoreDIYTwoPOP;
import com.galnorix.schoolink.service.ServiceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpJbxx extends BaseActivityTop {

	/**
	 * These views are filled from preferences on open, and their current text is read back to
	 * build the save request.
	 */
	TextView name;
	TextView sexy;
	TextView chusheng;

	/**
	 * A new popup is created on each tap of the sex row, and onclick dismisses whichever one is
	 * current.
	 */
	MoreDIYTwoPOP popMoreTwoDiy;
	/**
	 * Holds the last date chosen in the picker: the year, a two-digit month and a two-digit day,
	 * each followed by its label character.
	 */
	String pickedDate;
	SharedPreferences spuser;
	String draftLabel, draftText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_upjbxx);
		AppManager.getAppManager().addActivity(this);

		spuser = getSharedPreferences("user", MODE_PRIVATE);

		Button back = (Button) findViewById(R.id.back_me);
		final Button yes = (Button) findViewById(R.id.yes);
		name = (TextView) findViewById(R.id.name);
		sexy = (TextView) findViewById(R.id.sexy);
		chusheng = (TextView) findViewById(R.id.chusheng);
		TableRow upname = (TableRow) findViewById(R.id.upname);
		TableRow upsexy = (TableRow) findViewById(R.id.upsexy);

		name.setText(spuser.getString("Nick", null));
		// Resetting MeNamen to 0 makes onResume keep the stored Nick until 1 is written there
		// along with a new MeSetName value.
		spuser.edit().putInt("MeNamen", 0).commit();
		// Codes 1 and 2 show the two labels that the save handler maps back to the same codes, and
		// 0 shows blank. Any other value leaves the layout's text.
		int sex = spuser.getInt("Sex", 0);
		switch (sex) {
		case 0:
			sexy.setText("");
			break;
		case 1:
			sexy.setText("\u7537");
			break;
		case 2:
			sexy.setText("\u5973");
			break;
		default:
			break;
		}

		chusheng.setText(spuser.getString("Birthdate", null));

		upname.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(UpJbxx.this, MeSetName.class));

			}
		});
		upsexy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popMoreTwoDiy = new MoreDIYTwoPOP(UpJbxx.this, onclick,
						"\u4fee\u6539\u6027\u522b", "\u7537", 0, "\u5973", 0);
				popMoreTwoDiy.showAtLocation((View) findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

		chusheng.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Keeping the view unclickable for 500 ms after the picker opens stops a quick
				// double tap from opening two dialogs.
				showBirthdateDialog(chusheng);
				chusheng.setClickable(false);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						chusheng.setClickable(true);
					}
				}, 500);

			}
		});

		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled and greyed while the request runs. Every failure path
				// below restores it, and success finishes the activity instead.
				yes.setClickable(false);
				yes.setTextColor(getResources().getColor(R.color.OffWhite));
				// The sex code is derived back from the shown label. The code-1 label gives 1, the
				// code-2 label gives 2, and blank or any other text sends 0.
				int sexCode = 0;
				if ("\u7537".equals(sexy.getText().toString().trim())) {
					sexCode = 1;
				} else if ("\u5973".equals(sexy.getText().toString().trim())) {
					sexCode = 2;

				}

				String Token = spuser.getString("Token", "0");
				// Nick and birthdate are URL-encoded as UTF-8, while the token goes in raw. The
				// birthdate is sent in whatever form the view currently shows.
				String url = "Personal/ModifyBase.ashx?token=" + Token
						+ "&nick=" + encodeParam(name.getText().toString())
						+ "&sex=" + sexCode + "&birthdate="
						+ encodeParam(chusheng.getText().toString());

				AsyncHttpClient client = new AsyncHttpClient();
				// The short_time string resource must hold an integer, because it is parsed here
				// as the timeout.
				int webtime = Integer.valueOf(getString(R.string.short_time));
				client.setTimeout(webtime);
				client.get(ServiceHelper.URL(url),
						new AsyncHttpResponseHandler() {

							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								TipsToast.showTips(UpJbxx.this,
										R.drawable.icon_popup_sad,
										getString(R.string.web_error));
								yes.setClickable(true);
								yes.setTextColor(getResources().getColor(
										R.color.White));
							}

							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String content = new String(responseBody);

								try {
									JSONObject json = new JSONObject(content);
									int Result = json.getInt("Result");
									// Result 0 means success. Any other value shows the server's
									// Message and re-enables the button.
									if (Result == 0) {
										JSONObject profile = new JSONObject(
												json.getString("Profile"));

										int UserID = profile.getInt("UserID");
										String Mobile = profile
												.getString("Mobile");
										String Nick = profile.getString("Nick");
										int Sex = profile.getInt("Sex");
										String Birthdate = profile
												.getString("Birthdate");

										String THeaderUrl = profile
												.getString("THeaderUrl");
										int ClassCount = profile
												.getInt("ClassCount");
										int MaxClassCount = profile
												.getInt("MaxClassCount");

										// Each field is committed separately and synchronously, so
										// the next open of this screen shows the server's returned
										// values rather than the edited text.
										spuser.edit()
												.putString("Mobile", Mobile)
												.commit();
										spuser.edit().putString("Nick", Nick)
												.commit();
										spuser.edit()
												.putString("Birthdate",
														Birthdate).commit();
										spuser.edit()
												.putString("THeaderUrl",
														THeaderUrl).commit();

										spuser.edit().putInt("UserID", UserID)
												.commit();
										spuser.edit().putInt("Sex", Sex)
												.commit();
										spuser.edit()
												.putInt("ClassCount",
														ClassCount).commit();
										spuser.edit()
												.putInt("MaxClassCount",
														MaxClassCount).commit();

										TipsToast.showTips(UpJbxx.this,
												R.drawable.icon_popup_happy,
												"\u4fee\u6539\u6210\u529f");
										finish();

									} else {
										TipsToast.showTips(UpJbxx.this,
												R.drawable.icon_popup_sad,
												json.getString("Message"));
										yes.setClickable(true);
										yes.setTextColor(getResources()
												.getColor(R.color.White));
									}

								} catch (Exception e) {
									// Any exception lands here, including a non-JSON body or a key
									// missing from Profile, and it re-enables the button.
									yes.setClickable(true);
									yes.setTextColor(getResources().getColor(
											R.color.White));
									TipsToast.showTips(UpJbxx.this,
											R.drawable.icon_popup_sad, "数据异常");
									e.printStackTrace();
								}

							}
						});

			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Handles the two popup options by changing only the shown label. Nothing is saved until the
	 * confirm button is pressed.
	 */
	OnClickListener onclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_diy_ones:
				sexy.setText("\u7537");
				popMoreTwoDiy.dismiss();
				break;
			case R.id.pop_diy_twos:
				sexy.setText("\u5973");
				popMoreTwoDiy.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);

		MobclickAgent.onPageStart("UpJbxx"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// The default of 2 makes a missing flag behave like the reset value. Only 1 replaces the
		// shown name with MeSetName.
		if (spuser.getInt("MeNamen", 2) == 1)
			name.setText(spuser.getString("MeSetName", null));

	}

	/**
	 * Falls back to the raw value if the UTF-8 encoding is rejected. UTF-8 is a standard charset
	 * on the platform.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Opens a date picker seeded from the birthdate text and writes the chosen date into dateView.
	 * Further date changes all go through this dialog.
	 */
	public void showBirthdateDialog(TextView dateView) {

		DatePickerDialog dialog;
		int ye = 0;
		int mo = 0;
		int day = 0;

		// Parsing uses fixed character positions, so both "1990-05-06" and the picker's own
		// labelled output give year 1990, month 5 and day 6. Blank text starts the picker at 1
		// January 1980.
		String chushen = chusheng.getText().toString();
		if ("".equals(chushen)) {
			ye = 1980;
			mo = 1;
			day = 1;

		} else {

			ye = Integer.parseInt(chushen.substring(0, 4));
			mo = Integer.parseInt(chushen.substring(5, 7));
			day = Integer.parseInt(chushen.substring(8, 10));
		}

		final TextView startv = dateView;

		System.out.println(chushen);
		System.out.println(ye + "////" + mo + "////" + day);

		// The picker's months are zero-based, so the parsed month is passed as mo - 1.
		dialog = new DatePickerDialog(UpJbxx.this,
				DatePickerDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int month, int dayOfMonth) {

						String mo;
						// The callback month is zero-based, so month 4 becomes 5 and is padded to
						// "05". Days are padded the same way, so 7 becomes "07".
						int months = month + 1;
						if (months < 10) {
							mo = "0" + months;
						} else {
							mo = Integer.toString(months);
						}
						String day;

						if (dayOfMonth < 10) {
							day = "0" + dayOfMonth;
						} else {
							day = Integer.toString(dayOfMonth);
						}

						pickedDate = year + "\u5e74" + mo + "\u6708" + day + "\u65e5";

						startv.setText(pickedDate);

						System.out.println(pickedDate);

					}
				}, ye, mo - 1, day);

		DatePicker datePicker = dialog.getDatePicker();

		// Formatting today's date and parsing it back sets the time to local midnight. This makes
		// today the latest selectable day.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date t1 = df.parse(df.format(new Date()));
			datePicker.setMaxDate(t1.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		dialog.show();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes the page timing that onPageStart opened in onResume.
		MobclickAgent.onPageEnd("UpJbxx");
		MobclickAgent.onPause(this);
	}

}
