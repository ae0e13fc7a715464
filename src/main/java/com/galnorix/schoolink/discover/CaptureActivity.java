/*
 * Scans a QR code from the live camera preview and returns its text to the caller. onResume opens
 * the camera and routes each preview frame to onPreviewFrame. That method tries to decode each
 * frame until one yields a code, then handleResult sets the result and finishes. onPause stops and
 * releases the camera. The surface callback only attaches the preview when the surface appears
 * after the camera has opened.
 */
package com.galnorix.schoolink.discover;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;

import java.io.IOException;

/**
 * 扫一扫：从相机预览帧中识别二维码，返回 RESULT_OK 和 result（二维码内容）、type
 * （2 加入班级的二维码 Discover/ClassQrCode.ashx，1 其他网址）；scanType 为 1 时只返回内容。
 */
public class CaptureActivity extends BaseActivityTop implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;
	SurfaceHolder holder;
	/**
	 * Set after the first successful decode, so frames already queued are ignored and the result
	 * is sent once.
	 */
	boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("CaptureActivity");
		MobclickAgent.onResume(this);
		try {
			// Camera.open() with no argument opens the first back-facing camera; any failure here
			// is only logged, leaving a blank preview.
			camera = Camera.open();
			camera.setPreviewCallback(this);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CaptureActivity");
		MobclickAgent.onPause(this);
		if (camera != null) {
			// The callback is removed before release so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 每一帧预览图都尝试识别，识别出内容后返回 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (done) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			// The luminance plane of the preview frame is used whole: the crop starts at 0,0,
			// spans the full preview width and height, and is not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			done = true;
			handleResult(result.getText());
		} catch (Exception e) {
			// 这一帧中没有可识别的二维码，继续等下一帧
		}
	}

	void handleResult(String text) {
		Intent data = new Intent();
		data.putExtra("result", text);
		if (getIntent().getIntExtra("scanType", 0) != 1) {
			// For example, text ending in Discover/ClassQrCode.ashx?ClassID=5 gives type 2, and
			// any other text gives 1.
			data.putExtra("type", text.indexOf("Discover/ClassQrCode.ashx") != -1 ? 2 : 1);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		try {
			if (camera != null) {
				// Covers the case where onResume opened the camera before the surface existed.
				camera.setPreviewDisplay(h);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
	}
}
