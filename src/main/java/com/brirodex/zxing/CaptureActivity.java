/*
 * Scans a QR code from the camera preview: once the preview surface exists, the camera opens and
 * streams frames to onPreviewFrame, which tries to read a code from each whole frame. The first
 * frame that decodes closes the camera and finishes with result 600 and the text under "code".
 * Frames with no code are skipped. The camera is closed on pause, when the surface is destroyed,
 * and when opening fails, which also shows a toast and finishes.
 */
package com.brirodex.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.brirodex.activity.BaseActivity;
import com.brirodex.activity.R;
import com.brirodex.toole.L;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a QR code: shows the camera's preview and decodes its frames (YUV, luminance first) until
 * one holds a code, then returns 600 with its text under "code".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	public void backAction(View view) {
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// With no argument, Camera.open opens the first back-facing camera or gives null when
			// there is none, and the catch then handles the failing calls.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// Turns the preview a quarter turn for portrait; the frame bytes are not rotated.
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			L.i("camera===>" + e);
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// Reads the Y plane at the start of the frame as luminance over the full preview size.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
			L.i("code===>" + result.getText());
			closeCamera();
			Intent intent = new Intent();
			intent.putExtra("code", result.getText());
			setResult(600, intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame: the next one is tried
		} finally {
			// Resets the reader after each attempt, whether it found a code or not, before the
			// next frame.
			reader.reset();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clears the callback before release, so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
