/*
 * Shows the camera preview on a SurfaceView for the scan screen. The camera is opened and its
 * preview started when the surface is created. It is stopped and released when the surface is
 * destroyed, so the camera is held only while the surface exists.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.norrenia.yscms.R;

/**
 * The QR scan screen: the camera's preview behind the scan frame; back closes it.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {

	private Camera mCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Opening can fail, for example when the camera is in use; the toast reports it and
			// mCamera may stay null.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The null check covers a failed open in surfaceCreated. Setting the field to null after
		// release keeps a later call from releasing twice.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
