/*
 * Collects an application to register an organization: organization name, applicant, phone, ID
 * number and a photo of the applicant holding their ID. The photo comes from the camera or the
 * gallery. saveFile re-encodes it to a timestamped JPEG on external storage and UpPhoto uploads it
 * straight away. A successful upload stores the returned FileUrl in OrgFileUrl and sets
 * photo_up_type. reviewData checks the fields in a fixed order and calls UpApply only after that
 * upload has succeeded. UpApply then posts the text fields together with the URL. The submit
 * button works only while the agreement box is checked.
 */
package com.galnorix.schoolink.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.notify.BannerWebActivity;
import com.galnorix.schoolink.pop.MoreDIYTwoPOP;
import com.galnorix.schoolink.service.ServiceHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请
 * */
public class ApplyForTeamActivity extends Activity {
	SharedPreferences spuser;
	String Token;
	EditText ed_team_name, ed_name, ed_tel, ed_card_id;
	ImageView image_show;
	Button bt_up_photo, bt_up, back;
	CheckBox cb;
	TextView contract;
	/**
	 * Request codes for onActivityResult; CROP_PHOTO is the code used for the gallery pick.
	 */
	protected static final int TAKE_PHOTO = 1;
	protected static final int CROP_PHOTO = 0;
	protected static final int SHOW_PIC = 2;
	/**
	 * Image_file_name is fixed once per onCreate, so every retake or re-pick overwrites the same
	 * file. OrgFileUrl holds the URL from the last successful upload.
	 */
	String Image_file_name, OrgFileUrl;
	TextView txt_photo_up_pro;
	RelativeLayout ly_photo_up_bj;
	/**
	 * Points first at the camera target file or the gallery content URI, then at the saved JPEG.
	 */
	private Uri imageUri;
	MoreDIYTwoPOP twopop;
	DisplayImageOptions options;
	protected ImageLoader imageLoader;
	private InputMethodManager imm;
	/**
	 * True only from a successful upload reply until the next UpPhoto starts or an upload fails.
	 */
	boolean photo_up_type=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_apply_for_team);

		ed_team_name = (EditText) findViewById(R.id.ed_team_name);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_tel = (EditText) findViewById(R.id.ed_tel);
		ed_card_id = (EditText) findViewById(R.id.ed_card_id);
		image_show = (ImageView) findViewById(R.id.image_show);
		bt_up_photo = (Button) findViewById(R.id.bt_up_photo);
		bt_up = (Button) findViewById(R.id.bt_up);
		back = (Button) findViewById(R.id.back);
		cb = (CheckBox) findViewById(R.id.cb);
		contract = (TextView) findViewById(R.id.contract);
		txt_photo_up_pro = (TextView) findViewById(R.id.txt_photo_up_pro);
		ly_photo_up_bj = (RelativeLayout) findViewById(R.id.ly_photo_up_bj);

		spuser = getSharedPreferences("user", MODE_PRIVATE);
		Token = spuser.getString("Token", null);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.header_bg_default)
				.showImageForEmptyUri(R.drawable.header_bg_default)
				.showImageOnFail(R.drawable.header_bg_default)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
		// 名字（时间显示）
		Date date = new Date(System.currentTimeMillis());
		// The quoted letters are literal, so the name is that prefix, an underscore, and 14 digits
		// of local time to the second.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMGCARDID'_yyyyMMddHHmmss");
		Image_file_name = dateFormat.format(date);

		bt_up_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Hides the keyboard before the bottom popup opens; any exception is ignored.
					imm.hideSoftInputFromWindow(ed_card_id.getWindowToken(), 0);
				} catch (Exception e2) {

				}

				// Both popup choices go to the shared click listener, which dispatches on view id.
				twopop = new MoreDIYTwoPOP(ApplyForTeamActivity.this, click,
						"\u9009\u62e9\u4e0a\u4f20\u7167\u7247", "\u62cd\u7167", 0, "\u4ece\u76f8\u518c\u9009\u53d6", 0);

				twopop.showAtLocation((View) findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The submit button's clickability and look follow the agreement box.
				if (isChecked) {
					bt_up.setClickable(true);
					bt_up.setBackgroundResource(R.drawable.button_green_selected);
				} else {
					bt_up.setClickable(false);
					bt_up.setBackgroundResource(R.drawable.button_gray);
				}

			}
		});
		bt_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reviewData();
			}
		});
		// setting the listener made it clickable: it waits for the agreement box again
		bt_up.setClickable(cb.isChecked());
		txt_photo_up_pro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only when the label shows the text the upload failure paths set; taps on
				// the percent or processing label do nothing.
				if (txt_photo_up_pro.getText().equals("\u70b9\u51fb\u91cd\u8bd5")) {
					UpPhoto();
				}
			}
		});
		contract.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ApplyForTeamActivity.this,
						BannerWebActivity.class).putExtra("BannerUrl",
						ServiceHelper.URLh("Talk.aspx")));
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
	 * Stops at the first empty trimmed field or bad value and shows its tip. Success is reported
	 * through UpApply's callbacks, not the return value.
	 */
	boolean reviewData() {
		if (ed_team_name.getText().toString().trim().length() > 0) {
			if (ed_name.getText().toString().trim().length() > 0) {
				if (ed_tel.getText().toString().trim().length() > 0) {
					if (ed_card_id.getText().toString().trim().length() > 0) {
						// 匹配身份证号
						Pattern idNumPattern = Pattern
								.compile("^(\\d{14}|\\d{17})(\\d|[xX])$");

						Matcher idNumMatcher = idNumPattern.matcher(ed_card_id
								.getText().toString().trim());
						if (idNumMatcher.matches()) {
							// imageUri set means a photo was chosen; photo_up_type further
							// requires that its upload finished successfully.
							if (imageUri != null) {
								if(photo_up_type){
									UpApply();
								}else{
									TipsToast.showTips(
											ApplyForTeamActivity.this,
											R.drawable.icon_popup_sad,
											"\u8bf7\u4e0a\u4f20\u7167\u7247\u6210\u529f\u540e\u5728\u63d0\u4ea4");
								}
								

							} else {
								TipsToast.showTips(ApplyForTeamActivity.this,
										R.drawable.icon_popup_sad, "\u624b\u6301\u8eab\u4efd\u8bc1\u7167\u7247\u4e0d\u80fd\u4e3a\u7a7a");
							}

						} else {
							TipsToast.showTips(ApplyForTeamActivity.this,
									R.drawable.icon_popup_sad, "\u8eab\u4efd\u8bc1\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
						}

					} else {
						TipsToast.showTips(ApplyForTeamActivity.this,
								R.drawable.icon_popup_sad, "\u8eab\u4efd\u8bc1\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
					}

				} else {
					TipsToast.showTips(ApplyForTeamActivity.this,
							R.drawable.icon_popup_sad, "\u7535\u8bdd\u4e0d\u80fd\u4e3a\u7a7a");
				}
			} else {
				TipsToast.showTips(ApplyForTeamActivity.this,
						R.drawable.icon_popup_sad, "\u7533\u8bf7\u4eba\u4e0d\u80fd\u4e3a\u7a7a");
			}
		} else {
			TipsToast.showTips(ApplyForTeamActivity.this,
					R.drawable.icon_popup_sad, "\u7ec4\u7ec7\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
		}
		return false;
	}

	OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_diy_ones:
				twopop.dismiss();
				// 照相
				File outputImage = new File(Environment
						.getExternalStorageDirectory(), "/Schoolink/image/"
						+ Image_file_name + ".jpg");
				try {
					if (outputImage.exists()) {
						outputImage.delete();
					}
					outputImage.getParentFile().mkdirs();
					outputImage.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();

				}
				// Kept in the field because onActivityResult reads the camera result from here,
				// not from the returned intent.
				imageUri = Uri.fromFile(outputImage);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, TAKE_PHOTO);
				break;
			case R.id.pop_diy_twos:
				twopop.dismiss();
				// 相册
				Intent intents = new Intent(Intent.ACTION_PICK, null);
				intents.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intents, CROP_PHOTO);// 启动MediaStore
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		System.out.println();
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == TAKE_PHOTO && imageUri != null) {
				try {
					// decodeStream returns null for undecodable data, which saveFile skips.
					Bitmap bitmap = BitmapFactory
							.decodeStream(getContentResolver()
									.openInputStream(imageUri));

					// 把图片文件保存起来
					saveFile(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			if (requestCode == CROP_PHOTO && data != null) {
				// 具体是这个URI，里面存着uri ，类似content://media/external/images/media/45（本地ID）
				imageUri = data.getData();
				try {
					Bitmap bitmap = BitmapFactory
							.decodeStream(getContentResolver()
									.openInputStream(imageUri));

					saveFile(bitmap);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (requestCode == SHOW_PIC) {
				data.getIntExtra("result", 0);
			}
		}
	}

	/**
	 * Re-encodes any picked or captured image as JPEG quality 80 into the fixed file, shows it,
	 * and starts the upload at once. A null bitmap from an undecodable stream is skipped.
	 */
	public void saveFile(Bitmap bm) throws IOException {
		if (bm == null) {
			return;
		}

		String path = Environment.getExternalStorageDirectory()
				+ "/Schoolink/image/";
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// This is the same path the camera wrote to, so the camera case re-encodes its own source
		// file after decoding it.
		File myCaptureFile = new File(path + Image_file_name + ".jpg");
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();

		imageUri = Uri.fromFile(myCaptureFile);
		imageLoader.displayImage(imageUri.toString(), image_show, options);
		bt_up_photo.setText("\u91cd\u65b0\u4e0a\u4f20");
		UpPhoto();
	}

	void UpPhoto() {
		// Cleared first so submitting is blocked while the upload runs; the overlay shows its
		// progress.
		photo_up_type = false;
		ly_photo_up_bj.setVisibility(View.VISIBLE);
		String url = "Org/UploadFile.ashx?";

		RequestParams params = new RequestParams();
		params.put("Token", Token);

		try {
			String f = imageUri.toString();
			System.out.println(f);
			if (f.indexOf("file://") != -1) {
				// 去掉 "file://" 前缀，得到本地路径
				f = f.substring(7);
			}
			File files = new File(f);
			if (files.exists()) {
				System.out.println("\u6587\u4ef6\u5927\u5c0f" + files.length());
			}

			// Putting a File throws FileNotFoundException when the file is absent, and that is
			// only logged.
			params.put("Org", files);

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		AsyncHttpClient clients = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.long_time));
		clients.setTimeout(webtime);
		System.out.println(ServiceHelper.URL(url));

		clients.post(ServiceHelper.URL(url), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						TipsToast.showTips(ApplyForTeamActivity.this,
								R.drawable.icon_popup_sad, "\u53d1\u9001\u5931\u8d25-\u68c0\u67e5\u7f51\u7edc");
						photo_up_type = false;
						ly_photo_up_bj.setVisibility(View.VISIBLE);
						txt_photo_up_pro.setText("\u70b9\u51fb\u91cd\u8bd5");
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						// Integer percent of bytes sent, e.g. 51200 of 204800 gives 25. At 100 the
						// label switches to the processing text while the server handles the file.
						int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
						if (count == 100) {
							txt_photo_up_pro.setText("\u5904\u7406\u4e2d");
						} else {
							txt_photo_up_pro.setText(count + "%");
						}

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						String content = new String(arg2);
						System.out.println(content);
						try {
							JSONObject json = new JSONObject(content);
							// On Result 0 the returned URL is kept for UpApply and the overlay is
							// hidden; other results show the retry label.
							if (json.getInt("Result") == 0) {
								System.out.println("\u6210\u529f");
								OrgFileUrl=json.getString("FileUrl");
								photo_up_type = true;
								ly_photo_up_bj.setVisibility(View.GONE);
							} else {
								photo_up_type = false;
								ly_photo_up_bj.setVisibility(View.VISIBLE);
								txt_photo_up_pro.setText("\u70b9\u51fb\u91cd\u8bd5");
								TipsToast.showTips(ApplyForTeamActivity.this,
										R.drawable.icon_popup_sad,
										json.getString("Message"));
							}

						} catch (JSONException e) {
							TipsToast.showTips(ApplyForTeamActivity.this,
									R.drawable.icon_popup_sad, "\u53d1\u9001\u5931\u8d25-\u6570\u636e\u5f02\u5e38");
							photo_up_type = false;
							ly_photo_up_bj.setVisibility(View.VISIBLE);
							txt_photo_up_pro.setText("\u70b9\u51fb\u91cd\u8bd5");
							e.printStackTrace();
						}

					}

				});
	}

	/**
	 * 提交
	 */
	void UpApply() {
		String url = "Org/SaveInfo.ashx?";

		RequestParams params = new RequestParams();
		params.put("Token", Token);
		params.put("Name", ed_team_name.getText().toString().trim());
		params.put("PName", ed_name.getText().toString().trim());
		params.put("PMobile", ed_tel.getText().toString().trim());
		params.put("PCard", ed_card_id.getText().toString().trim());
		// Sends the server URL from the photo upload, not the file itself.
		params.put("PCardPhoto", OrgFileUrl);
	
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.long_time));
		client.setTimeout(webtime);
		System.out.println(ServiceHelper.URL(url));

		client.post(ServiceHelper.URL(url), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						TipsToast.showTips(ApplyForTeamActivity.this,
								R.drawable.icon_popup_sad, "\u53d1\u9001\u5931\u8d25-\u68c0\u67e5\u7f51\u7edc");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						String content = new String(arg2);
						System.out.println(content);
						try {
							JSONObject json = new JSONObject(content);
							// Only Result 0 closes the screen. Otherwise the server's Message is
							// shown and the form stays, so the user can correct it and resubmit.
							if (json.getInt("Result") == 0) {
								TipsToast.showTips(ApplyForTeamActivity.this,
										R.drawable.icon_popup_happy,
										json.getString("Message"));

								 finish();
							} else {

								TipsToast.showTips(ApplyForTeamActivity.this,
										R.drawable.icon_popup_sad,
										json.getString("Message"));
							}

						} catch (JSONException e) {
							TipsToast.showTips(ApplyForTeamActivity.this,
									R.drawable.icon_popup_sad, "\u53d1\u9001\u5931\u8d25-\u6570\u636e\u5f02\u5e38");

							e.printStackTrace();
						}

					}

				});
	}

}
