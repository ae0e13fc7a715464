/*
 * Composes a class notice, uploads each attachment as soon as it is chosen, and posts the notice
 * with the collected element IDs. Photos go from the camera or gallery through onActivityResult to
 * addPhoto, which stores a scaled thumbnail for the grid and starts upload. The voice button
 * toggles record between starting and stopping, and stopping uploads the clip. Upload callbacks
 * write the returned ElementID into the photo or into voiceElementID, which send then reads, so a
 * photo still uploading blocks sending. The draft lists are static and shared with other screens,
 * so del_clean runs on the back button, the back key and a successful post.
 */
package com.galnorix.schoolink.notify;

import android.app.ProgressDialog;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.Bimp;
import com.galnorix.schoolink.bean.NotifyClassContactData;
import com.galnorix.schoolink.bean.NotifyPhotoData;
import com.galnorix.schoolink.bean.NotifyPhotoList;
import com.galnorix.schoolink.helper.AudioRecorder;
import com.galnorix.schoolink.helper.FileUtils;
import com.galnorix.schoolink.helper.NoScrollGridView;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.pop.MoreDIYTwoPOP;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 发通知：文字、照片（相机或相册，每张选好即上传）、一段语音、接收人和提醒方式，发送到 ClassID 班级。
 * 照片的状态放在 Bimp 和 NotifyPhotoList 中（ProType 0 本地、1 已上传、2 上传中），
 * 接收人放在 NotifyClassContactData 中，发送成功后全部清空并返回 RESULT_OK。
 */
public class SendNotifyActivity extends BaseActivityTop {

	/**
	 * Request codes for startActivityForResult, which onActivityResult uses to tell the four
	 * results apart; CROP_PHOTO is the gallery pick and no cropping is done.
	 */
	protected static final int CROP_PHOTO = 0;
	protected static final int TAKE_PHOTO = 1;
	protected static final int TAKE_USER_CONTECT = 3;
	protected static final int TAKE_SELECT_MODEL = 4;
	/** 最多选择的照片数 */
	private static final int MAX_PHOTO = 9;

	int ClassID;
	String Token;
	/**
	 * Alert mode index chosen on SelectModelActivity; it indexes both the label table in
	 * onActivityResult and the AlertType table in send, so it must stay within 0 to 3.
	 */
	int Model = 3;
	SharedPreferences spuser, sphelp;
	EditText ed_txt;
	TextView title, bt_fb, txt_add_people, alert_mode, txt_voice;
	Button back, bt_voice;
	LinearLayout ly_voice;
	NoScrollGridView gv_photo;
	PhotoAdapter adapter;
	MoreDIYTwoPOP twopop;
	ProgressDialog pd;
	/**
	 * The file the camera is told to write to; onActivityResult reads the photo back from here
	 * because the TAKE_PHOTO result intent is not used.
	 */
	Uri imageUri;
	/**
	 * Non-null only while recording, which is how record tells a start tap from a stop tap.
	 */
	AudioRecorder recorder;
	String voicePath;
	/**
	 * Start time in milliseconds, used only to show the clip length after stopping.
	 */
	long voiceStart;
	/**
	 * ElementID the server gave the uploaded clip; 0 means no clip or one not yet uploaded, and
	 * send and deleteVoice both test for a value above 0.
	 */
	int voiceElementID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_send_notify);
		AppManager.getAppManager().addActivity(this);
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		sphelp = getSharedPreferences("help", MODE_PRIVATE);
		Token = spuser.getString("Token", null);
		ClassID = getIntent().getIntExtra("ClassID", -1);
		title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("ClassName"));
		ed_txt = (EditText) findViewById(R.id.ed_txt);
		bt_fb = (TextView) findViewById(R.id.bt_fb);
		txt_add_people = (TextView) findViewById(R.id.txt_add_people);
		alert_mode = (TextView) findViewById(R.id.alert_mode);
		txt_voice = (TextView) findViewById(R.id.txt_voice);
		ly_voice = (LinearLayout) findViewById(R.id.ly_voice);
		bt_voice = (Button) findViewById(R.id.bt_voice);
		back = (Button) findViewById(R.id.back);
		gv_photo = (NoScrollGridView) findViewById(R.id.gv_photo);
		adapter = new PhotoAdapter();
		gv_photo.setAdapter(adapter);
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below the bitmap count are photos and open the preview at that index;
				// the one cell past them is the add button.
				if (position < Bimp.bmp.size()) {
					startActivity(new Intent(SendNotifyActivity.this, PhotoActivity.class).putExtra("ID", position));
				} else {
					// Kept in twopop because the shared click listener dismisses it.
					twopop = new MoreDIYTwoPOP(SendNotifyActivity.this, click, "添加照片", "相机", 0, "从相册选取", 0);
					twopop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		bt_voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				record();
			}
		});
		findViewById(R.id.image_voice_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteVoice();
			}
		});
		txt_add_people.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SendNotifyActivity.this, NotifyAddClassUserList.class)
						.putExtra("ClassID", ClassID), TAKE_USER_CONTECT);
			}
		});
		alert_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SendNotifyActivity.this, SelectModelActivity.class)
						.putExtra("Model", Model), TAKE_SELECT_MODEL);
			}
		});
		bt_fb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				del_clean();
				finish();
			}
		});
		// Recipients may already be checked in the shared static lists, so the label is filled on
		// first show.
		showPeople();
	}

	/** 接收人：勾选的班级成员和手机联系人，没有勾选时为全体班级成员 */
	void showPeople() {
		String people = "";
		for (int i = 0; i < NotifyClassContactData.UserData.size(); i++) {
			if (NotifyClassContactData.UserData.get(i).getChecked()) {
				people = people + NotifyClassContactData.UserData.get(i).getCardName() + ",";
			}
		}
		for (int i = 0; i < NotifyClassContactData.ContectData.size(); i++) {
			if (NotifyClassContactData.ContectData.get(i).getChecked()) {
				people = people + NotifyClassContactData.ContectData.get(i).getCardName() + ",";
			}
		}
		// The trailing comma is cut off: checked names A and B build "A,B," and show "A,B".
		txt_add_people.setText(people.length() == 0 ? "全体班级成员" : people.substring(0, people.length() - 1));
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			twopop.dismiss();
			// The limit is checked again on choosing a source; the grid already drops the add cell
			// once nine photos are chosen.
			if (Bimp.bmp.size() >= MAX_PHOTO) {
				TipsToast.showTips(SendNotifyActivity.this, R.drawable.icon_popup_sad, "最多选择" + MAX_PHOTO + "张照片");
				return;
			}
			if (view.getId() == R.id.pop_diy_ones) {
				// mkdirs creates the app's image folder on external storage if needed, and the
				// camera writes to a timestamped JPEG there.
				File dir = new File(Environment.getExternalStorageDirectory(), "/Schoolink/image/");
				dir.mkdirs();
				File output = new File(dir, new SimpleDateFormat("'IMG'_yyyyMMddHHmmss").format(new Date()) + ".jpg");
				imageUri = Uri.fromFile(output);
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT, imageUri), TAKE_PHOTO);
			} else if (view.getId() == R.id.pop_diy_twos) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, null)
						.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), CROP_PHOTO);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result changes nothing, including the recipient label and alert
		// mode.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera leaves its photo in the file named by imageUri; the gallery returns the
		// picked image as the result intent's data URI.
		if (requestCode == TAKE_PHOTO && imageUri != null) {
			addPhoto(imageUri);
		} else if (requestCode == CROP_PHOTO && data != null && data.getData() != null) {
			addPhoto(data.getData());
		} else if (requestCode == TAKE_USER_CONTECT) {
			// The recipient screen changes the shared checked flags directly, so only the label
			// needs rebuilding.
			showPeople();
		} else if (requestCode == TAKE_SELECT_MODEL) {
			// The chosen index comes back as extra "id", defaulting to 3, and picks one of the
			// four labels.
			Model = data.getIntExtra("id", 3);
			alert_mode.setText(new int[] { R.string.warn_one, R.string.warn_two, R.string.warn_three,
					R.string.warn_four }[Model]);
		}
	}

	/** 压缩保存所选照片，加入待发送列表并上传 */
	void addPhoto(Uri uri) {
		try {
			// The full image is decoded into memory; a null bitmap means the stream could not be
			// decoded as an image.
			Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
			if (bitmap == null) {
				TipsToast.showTips(this, R.drawable.icon_popup_sad, "无法读取这张照片");
				return;
			}
			// A copy is saved through FileUtils under a millisecond-based name, and that saved
			// path, not the source URI, is what is uploaded and listed.
			String path = FileUtils.saveBitmap(bitmap, "IMG_" + System.currentTimeMillis());
			NotifyPhotoData photo = new NotifyPhotoData();
			photo.setPhotoAddress(path);
			// Marked as uploading before the request starts, so send waits for this photo.
			photo.setProType(2);
			Bimp.drr.add(path);
			// The thumbnail is 120 pixels wide with the height kept in proportion: a 3000x4000
			// photo gives 120x160.
			Bimp.bmp.add(Bitmap.createScaledBitmap(bitmap, 120, 120 * bitmap.getHeight() / Math.max(bitmap.getWidth(), 1), true));
			// Bimp.max and DataMax count photos added; DataNum, raised in upload, counts those
			// uploaded.
			Bimp.max++;
			NotifyPhotoList.photodata.add(photo);
			NotifyPhotoList.DataMax++;
			adapter.notifyDataSetChanged();
			// Upload starts last, once the photo is already in the lists that its callback and
			// send read.
			upload(new File(path), 2, photo);
		} catch (IOException e) {
			TipsToast.showTips(this, R.drawable.icon_popup_sad, "无法读取这张照片");
		}
	}

	/** 上传一个元素（2 照片，3 语音），得到它的 ElementID */
	void upload(File file, final int type, final NotifyPhotoData photo) throws IOException {
		RequestParams params = new RequestParams();
		// Token, class and element type go as multipart fields alongside the file.
		params.put("Token", Token);
		params.put("ClassID", ClassID);
		params.put("Type", type);
		params.put("File", file);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Integer.valueOf(getString(R.string.long_time)));
		// photo is null for the voice clip, so the callbacks tell the two kinds apart by type and
		// uploadFailed accepts the null.
		client.post(ServiceHelper.URL("Notify/ClassNotifyUploadElementV4.ashx?"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				uploadFailed(photo);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject json = new JSONObject(new String(arg2));
					// A nonzero Result is treated like a network failure or an unparseable body: a
					// photo goes back to local, and for the clip voiceElementID stays 0.
					if (json.getInt("Result") != 0) {
						uploadFailed(photo);
					} else if (type == 3) {
						// Kept so send can attach the clip and deleteVoice can remove it from the
						// server.
						voiceElementID = json.getInt("ElementID");
					} else {
						photo.setElementID(json.getInt("ElementID"));
						photo.setProType(1);
						NotifyPhotoList.DataNum++;
					}
				} catch (Exception e) {
					uploadFailed(photo);
				}
			}
		});
	}

	/** 上传失败的照片留在本地，可删除或重新选择 */
	void uploadFailed(NotifyPhotoData photo) {
		// For the clip photo is null, so only the tip is shown.
		if (photo != null) {
			photo.setProType(0);
		}
		TipsToast.showTips(this, R.drawable.icon_popup_sad, "上传失败-检查网络");
	}

	/** 点一下开始录音，再点一下结束并上传 */
	void record() {
		try {
			if (recorder == null) {
				// Starting a new recording first discards any earlier clip, so a notice carries at
				// most one.
				deleteVoice();
				File dir = new File(Environment.getExternalStorageDirectory(), "/Schoolink/recording/");
				dir.mkdirs();
				// Each recording gets its own millisecond-named AMR file in the app's recording
				// folder.
				voicePath = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getPath();
				recorder = new AudioRecorder(voicePath);
				recorder.start();
				voiceStart = System.currentTimeMillis();
				bt_voice.setText("点击结束录音");
			} else {
				recorder.stop();
				recorder = null;
				bt_voice.setText("点击录音");
				ly_voice.setVisibility(View.VISIBLE);
				// Whole seconds by long division, shown as at least 1: a 2.7-second recording
				// shows 2 seconds, a 0.4-second one shows 1.
				txt_voice.setText("语音 " + Math.max(1, (System.currentTimeMillis() - voiceStart) / 1000) + "秒");
				// Uploaded with a null photo, so its ElementID lands in voiceElementID.
				upload(new File(voicePath), 3, null);
			}
		} catch (IOException e) {
			// Clearing the recorder lets the next tap start a fresh recording.
			recorder = null;
			TipsToast.showTips(this, R.drawable.icon_popup_sad, "录音失败");
		}
	}

	/** 删除录好的语音（已上传的同时从服务器删除） */
	void deleteVoice() {
		// Only an uploaded clip is deleted on the server; the outcome of that request is not
		// checked and local state is cleared at once either way.
		if (voiceElementID > 0) {
			new AsyncHttpClient().get(ServiceHelper.URL("Notify/ClassNotifyDeleteElement.ashx?token=" + Token
					+ "&ElementId=" + voiceElementID), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				}
			});
		}
		voiceElementID = 0;
		voicePath = null;
		ly_voice.setVisibility(View.GONE);
	}

	void send() {
		String ElementIDs = "";
		// One photo still uploading stops the whole send; photos left local after a failed upload
		// are skipped, and uploaded ones add their IDs.
		for (NotifyPhotoData photo : NotifyPhotoList.photodata) {
			if (photo.getProType() == 2) {
				TipsToast.showTips(this, R.drawable.icon_popup_sad, "照片正在上传，请稍后");
				return;
			}
			if (photo.getProType() == 1) {
				ElementIDs = ElementIDs + photo.getElementID() + ",";
			}
		}
		if (voiceElementID > 0) {
			ElementIDs = ElementIDs + voiceElementID + ",";
		}
		// A notice needs text or at least one attachment: blank text with one uploaded photo
		// passes.
		if (ed_txt.getText().toString().trim().length() == 0 && ElementIDs.length() == 0) {
			TipsToast.showTips(this, R.drawable.icon_popup_sad, "请输入通知内容");
			return;
		}
		// Checked class members are sent by user ID and checked phone contacts by mobile number,
		// each as a comma list with a trailing comma.
		String ReciveUserID = "";
		for (int i = 0; i < NotifyClassContactData.UserData.size(); i++) {
			if (NotifyClassContactData.UserData.get(i).getChecked()) {
				ReciveUserID = ReciveUserID + NotifyClassContactData.UserData.get(i).getUserID() + ",";
			}
		}
		String ReciveMobile = "";
		for (int i = 0; i < NotifyClassContactData.ContectData.size(); i++) {
			if (NotifyClassContactData.ContectData.get(i).getChecked()) {
				ReciveMobile = ReciveMobile + NotifyClassContactData.ContectData.get(i).getMobile() + ",";
			}
		}
		RequestParams params = new RequestParams();
		params.put("Token", Token);
		params.put("ClassID", ClassID);
		params.put("Content", ed_txt.getText().toString().trim());
		// ElementIDs keeps its trailing comma, e.g. "12,15," for two photos.
		params.put("ElementIDs", ElementIDs);
		// 提醒方式：0 APP，1 短信，2 电话，3 不提醒
		params.put("AlertType", new int[] { 23, 20, 22, 0 }[Model]);
		// With nobody checked, ReciveUserID is sent as "all"; with only contacts checked it stays
		// empty and the mobiles alone name the recipients.
		params.put("ReciveUserID", ReciveUserID.length() == 0 && ReciveMobile.length() == 0 ? "all" : ReciveUserID);
		params.put("ReciveMobile", ReciveMobile);
		// The dialog is dismissed in both callbacks.
		pd = ProgressDialog.show(this, "提示", "正在发送 请稍后...");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Integer.valueOf(getString(R.string.long_time)));
		client.post(ServiceHelper.URL("Notify/ClassNotifyPostV4.ashx?"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				pd.dismiss();
				TipsToast.showTips(SendNotifyActivity.this, R.drawable.icon_popup_sad, "发送失败-检查网络");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				pd.dismiss();
				try {
					JSONObject json = new JSONObject(new String(arg2));
					// The draft is cleared before finishing so the shared lists start empty for
					// the next notice, and RESULT_OK tells the caller a notice went out.
					if (json.getInt("Result") == 0) {
						del_clean();
						setResult(RESULT_OK);
						finish();
					} else {
						TipsToast.showTips(SendNotifyActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
					}
				} catch (Exception e) {
					TipsToast.showTips(SendNotifyActivity.this, R.drawable.icon_popup_sad, "发送失败-数据异常");
				}
			}
		});
	}

	/** 清空接收人和照片等共用的草稿数据 */
	private void del_clean() {
		// Recipient choices, photo lists and their counters are reset together so no screen sees a
		// partial draft.
		NotifyClassContactData.UserData.clear();
		NotifyClassContactData.ContectData.clear();
		FileUtils.deleteDirs();
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.nrr.clear();
		Bimp.max = 0;
		NotifyPhotoList.photodata.clear();
		NotifyPhotoList.DataNum = 0;
		NotifyPhotoList.DataMax = 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event clears the draft, so repeats from a held key are ignored;
		// the key is still passed on so the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			del_clean();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sphelp.edit().putInt("helpType", 3).commit();
		// 从照片预览返回时照片可能已删除
		adapter.notifyDataSetChanged();
		MobclickAgent.onPageStart("SendNotifyActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SendNotifyActivity");
		MobclickAgent.onPause(this);
	}

	/** 已选照片，最后一格为添加按钮 */
	class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra cell for the add button while under the limit: 3 photos give 4 cells, 9
			// photos give 9.
			return Bimp.bmp.size() < MAX_PHOTO ? Bimp.bmp.size() + 1 : Bimp.bmp.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused; each cell is 72 dp tall, turned into pixels with the
			// screen density.
			ImageView iv = convertView == null ? new ImageView(SendNotifyActivity.this) : (ImageView) convertView;
			iv.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (72 * getResources().getDisplayMetrics().density)));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (position < Bimp.bmp.size()) {
				iv.setImageBitmap(Bimp.bmp.get(position));
			} else {
				iv.setImageResource(R.drawable.add);
			}
			return iv;
		}
	}
}
