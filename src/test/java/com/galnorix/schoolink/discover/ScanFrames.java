/*
 * Draws a QR code of the given text onto a white NV21 preview frame sized to the camera's preview,
 * then delivers that frame through the shadow camera's preview callback.
 */
package com.galnorix.schoolink.discover;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** Plays the camera for the scanner: a preview frame (NV21) showing a QR code of the text. */
public class ScanFrames {
	public static void show(CaptureActivity capture, String text) throws Exception {
		Camera.Size size = capture.camera.getParameters().getPreviewSize();
		// The code's square side is the shorter preview edge minus 40. For 640x480 that gives 440,
		// drawn 20 rows down and (640-440)/2 = 100 columns in.
		int w = size.width, h = size.height, side = Math.min(w, h) - 40;
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xFF);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (qr.get(x, y)) {
					frame[(y + 20) * w + x + (w - side) / 2] = 0;
				}
			}
		}
		// Chroma bytes of 128 carry no colour, so the code lives only in the luma plane.
		java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
		shadowOf(capture.camera).invokePreviewCallback(frame);
	}
}
