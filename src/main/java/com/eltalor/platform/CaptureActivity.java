/*
 * Scans a barcode from the camera preview and returns it to the caller. The camera opens once the
 * preview surface exists and is asked for one frame at a time. Each frame, with its preview size,
 * goes to a background HandlerThread that runs ZXing and posts success or failure to a main-thread
 * handler. A failure requests the next single frame, so frames are decoded one at a time. A
 * success shows the text, beeps, and finishes with result code 1 and a bundle holding the incoming
 * field plus a one-row response whose column is the field's name.
 */
package com.eltalor.platform;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.TextView;

import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.conn.ARResponseTool;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫描条码：相机预览的每一帧交给解码线程，认出条码后响一声，
 * 以结果码1返回传入的field和一行response（列名为该字段名，值为条码）。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/** 相机（预览回调把帧送到onPreviewFrame） */
	Camera camera;
	private Field field;
	private TextView txtResult;
	private MediaPlayer beep;
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	/**
	 * Created on the main thread, so this handler runs there and may touch views and call
	 * setResult.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				String code = (String) msg.obj;
				txtResult.setText(code);
				if (beep != null) {
					beep.start();
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("field", field);
				bundle.putString("response", ARResponseTool.toResponse(new String[] { field.getFieldName() },
						new String[] { code }).toString());
				// The result code is 1, not RESULT_OK, so the caller must check for 1.
				setResult(1, new Intent().putExtras(bundle));
				finish();
			} else if (msg.what == R.id.decode_failed && camera != null) {
				// 没认出来：取下一帧
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxingmain);
		// The launching intent must carry extras with a serializable "field"; otherwise this line
		// throws.
		field = (Field) getIntent().getExtras().getSerializable("field");
		txtResult = (TextView) findViewById(R.id.txtResult);
		// MediaPlayer.create returns null if the sound can't be prepared, which is why both start
		// and release check for null.
		beep = MediaPlayer.create(this, R.raw.beep);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// Bound to the worker's looper, so ZXing decoding never blocks the UI thread.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			public void handleMessage(Message msg) {
				// 帧为NV21格式，前width*height字节是亮度
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2,
						0, 0, msg.arg1, msg.arg2, false);
				try {
					String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
					Message.obtain(handler, R.id.decode_succeeded, code).sendToTarget();
				} catch (ReaderException e) {
					Message.obtain(handler, R.id.decode_failed).sendToTarget();
				}
			}
		};

		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the worker looper; frames still queued for decoding are dropped.
		decodeThread.quit();
		if (beep != null) {
			beep.release();
		}
	}

	public void onPreviewFrame(byte[] data, Camera c) {
		Camera.Size size = c.getParameters().getPreviewSize();
		// Width goes in arg1, height in arg2 and the frame in obj; the decoder uses the whole
		// frame as its crop area.
		Message.obtain(decodeHandler, R.id.decode, size.width, size.height, data).sendToTarget();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
		// A one-shot callback delivers only the next frame; later frames are requested only from
		// the failure branch of the handler.
		camera.setOneShotPreviewCallback(this);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the reference after release is what the handler's null check relies on.
		camera.stopPreview();
		camera.release();
		camera = null;
	}
}
