/*
 * Shows a QR code for one class, lets the user save the rendered card as a picture, and shares it
 * through WeChat or QQ. onCreate reads ClassID and ClassName from the launching Intent, and only a
 * ClassID other than -1 makes createQRImage encode a server URL into image_qr. The save button
 * starts a worker thread that snapshots ly_qr, writes a PNG under DCIM and posts what=1 to
 * handlers, so the path tip runs on the UI thread with the shared filepath field. The share label
 * builds share content from the same ly_qr snapshot just before the share panel opens.
 */
package com.galnorix.schoolink.classs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

public class QRcard extends BaseActivityTop {
	ImageView image_qr;
	Button bt_back, bt_save;
	RelativeLayout ly_qr;
	TextView txt_class_name;
	/**
	 * Holds -1 when the Intent carries no ClassID extra, which onCreate treats as "draw no code".
	 */
	int ClassID;
	String ClassName;
	/**
	 * Set by createQRImage to the screen width in pixels, so the code is square and as wide as the
	 * display.
	 */
	int QR_WIDTH;
	DisplayMetrics dm;
	private TextView txt_shar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_qr_card_activity);
		// DOWNLOAD_ADDRESS is declared below, but field initializers run when the object is built,
		// before onCreate, so it is already set here.
		mControllers = UMServiceFactory.getUMSocialService(DOWNLOAD_ADDRESS);
		image_qr = (ImageView) findViewById(R.id.image_qr);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_save = (Button) findViewById(R.id.bt_save);
		txt_class_name = (TextView) findViewById(R.id.txt_class_name);
		ly_qr = (RelativeLayout) findViewById(R.id.ly_qr);
		ClassID = getIntent().getIntExtra("ClassID", -1);
		ClassName = getIntent().getStringExtra("ClassName");
		txt_class_name.setText(ClassName);
		txt_shar = (TextView) findViewById(R.id.txt_shar);
		dm = new DisplayMetrics();
		// With the -1 default the image view keeps whatever the layout gives it, and saving or
		// sharing captures the card without a code.
		if (ClassID != -1) {
			createQRImage(ServiceHelper.URL()
					+ "Discover/ClassQrCode.ashx?ClassID=" + ClassID);
		}
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetandSaveCurrentImage();
			}
		});
		txt_shar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The content is rebuilt on every tap so the shared picture matches what ly_qr
				// shows at that moment.
				initUmengShar();
				mControllers.openShare(QRcard.this, false);
			}
		});
	}

	String DOWNLOAD_ADDRESS = "http://t.cn/R7koazK";
	private UMSocialService mControllers;

	/**
	 * Snapshots the card layout and hands that bitmap to both WeChat and QQ share content.
	 */
	void initUmengShar() {
		// 第一步获取指定View的Bitmap
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// 1.构造一个bitmap，全图大小，这里也可以使用缓存弄快速做
		Bitmap Bmp2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		View decorview2 = ly_qr;
		// Destroying the old cache before enabling it makes getDrawingCache render ly_qr afresh
		// instead of returning an earlier snapshot.
		decorview2.destroyDrawingCache();
		decorview2.setDrawingCacheEnabled(true);
		Bmp2 = decorview2.getDrawingCache();

		// 设置分享平台
		mControllers.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
		// After the removePlatform call above, this puts WeChat first and QQ second in the share
		// panel.
		mControllers.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.QQ);
		String appID = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
		wxHandler.addToSocialSDK();

		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// The QQ content below wraps the same Bmp2, so both platforms share one identical card
		// image.
		UMImage image = new UMImage(QRcard.this, Bmp2);
		weixinContent.setShareImage(image);
		mControllers.setShareMedia(weixinContent);

		// QQ
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(QRcard.this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		UMImage iamge2 = new UMImage(QRcard.this, Bmp2);
		qqShareContent.setShareImage(iamge2);
		mControllers.setShareMedia(qqShareContent);
	}

	/**
	 * 创建二维码图片
	 */
	public void createQRImage(String str) {
		// Fills the dm field with the live display size; for a 1080-pixel-wide screen QR_WIDTH
		// becomes 1080.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		QR_WIDTH = mScreenWidth;
		System.out.println("QR_WIDTH=" + QR_WIDTH);
		int heightPixels = dm.heightPixels;// 屏幕的高
		try {
			// Empty or null text skips encoding and leaves image_qr unchanged.
			if (str != null && !"".equals(str) && str.length() >= 1) {
				// 配置参数
				Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
				hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
				// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
				BitMatrix matrix = new QRCodeWriter().encode(str,
						BarcodeFormat.QR_CODE, QR_WIDTH, QR_WIDTH, hst);
				// 二维矩阵转为一维像素数组,也就是一直横着排了
				int[] pixels = new int[QR_WIDTH * QR_WIDTH];
				// Flattens the matrix row by row: with QR_WIDTH 1080, module (x=5, y=2) lands at
				// index 2*1080+5 = 2165 of a 1,166,400-entry array.
				for (int y = 0; y < QR_WIDTH; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						if (matrix.get(x, y)) {
							// Set modules become opaque black; the rest keep the array default 0,
							// which is fully transparent in ARGB_8888.
							pixels[y * QR_WIDTH + x] = 0xff000000;
						}

					}
				}

				// 生成二维码图片的格式，使用ARGB_8888
				Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_WIDTH,
						Bitmap.Config.ARGB_8888);
				// The stride equals the width because each row in pixels is exactly QR_WIDTH
				// entries long.
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_WIDTH);
				
				image_qr.setImageBitmap(bitmap);
			}
		} catch (WriterException e) {
			// An encoding failure is only logged, and the view keeps its previous image.
			e.printStackTrace();
		}
	}

	/**
	 * Runs the capture and file writing on a new thread, and reports success back through
	 * handlers.
	 */
	private void GetandSaveCurrentImage() {
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 第一步获取指定View的Bitmap
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int w = dm.widthPixels;
				int h = dm.heightPixels;
				// 1.构造一个bitmap，全图大小，这里也可以使用缓存弄快速做
				Bitmap Bmp2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				View decorview2 =ly_qr;
				decorview2.destroyDrawingCache();
				decorview2.setDrawingCacheEnabled(true);
				Bmp2 = decorview2.getDrawingCache();
				
				String SavePath;
				try {
					// getSDCardPath throws when external storage is not mounted; the catch below
					// takes it, so the worker ends without a picture.
					SavePath = getSDCardPath() + "/DCIM";
					// 格式为 毫秒+班级名.png
					Long time = System.currentTimeMillis();

					// Millisecond time plus class name, so for example time 12345 and class "A"
					// give "12345A.png".
					String fileName = time + ClassName+ ".png";
					File path = new File(SavePath);
					// Stored in the field so the handler can show the same path once the file is
					// written.
					filepath = SavePath + "/" + fileName;
					File file = new File(filepath);
					if (!path.exists()) {
						path.mkdirs();
					}
					// FileOutputStream would create the file anyway; this just makes sure it
					// exists before the stream opens.
					if (!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file);

					if (null != fos) {

						Bmp2.compress(Bitmap.CompressFormat.PNG, 90, fos);

						fos.flush();

						fos.close();

						Message message = Message.obtain();
						message.what = 1;
						// The tip is queued before the gallery insert below, so it still shows if
						// that insert throws.
						handlers.sendMessageDelayed(message, 0);

					}
					// 保存图片后发送广播通知更新数据库
					MediaStore.Images.Media.insertImage(getContentResolver(),
							file.getAbsolutePath(), fileName, null);
					// Asks the media scanner to index the new file so gallery apps list it.
					QRcard.this.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.parse("file://" + SavePath + "/"
											+ fileName)));

				} catch (Exception e) {

					// Any failure, including unmounted storage or a write error, only logs; no tip
					// is shown.
					e.printStackTrace();

				}
			}
		});
		mThread.start();
	}

	/**
	 * Created with no Looper argument during construction, so it binds to the UI thread and may
	 * show the tip safely.
	 */
	private Handler	handlers	= new Handler() {

									@Override
									public void handleMessage(Message msg) {
										if (msg.what == 1) {
											//二维码保存
											TipsToast.showTips(
													QRcard.this,
													R.drawable.icon_popup_happy,
													"二维码保存在\n"+filepath);

										}

									};
								};
	
											/**
											 * Written by the save thread just before it sends
											 * what=1, and read in handleMessage.
											 */
											String	filepath;

	// 获取SD卡路径
	private String getSDCardPath() {
		// Gives the external storage root only when the state string equals MEDIA_MOUNTED.
		File sdcardDir = null;
		// 判断SD卡是否存在
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		return sdcardDir.toString();
	}

}
