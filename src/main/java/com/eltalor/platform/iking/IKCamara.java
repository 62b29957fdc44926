/*
 * Shows a full-screen camera preview on a SurfaceView with one capture button, then displays the
 * captured picture and writes its bytes to a file. The surface callbacks open the camera, size and
 * start the preview, and release it. mPreviewRunning is the shared flag that gates capture and
 * decides whether stopPreview is called. The options menu restarts or stops the preview.
 */
package com.eltalor.platform.iking;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.eltalor.platform.R;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.FileUtil;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;

import java.io.IOException;

public class IKCamara extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener{
	private static final int MENU_START = Menu.FIRST;
	
	private static final int MENU_END = Menu.FIRST + 1;
	
	private SurfaceHolder mSurfaceHolder;

	private Camera mCamera;
	
	/**
	 * Starts true because the preview is started in surfaceChanged; onClick captures only while it
	 * is true.
	 */
	private boolean mPreviewRunning = true;

	private ImageView mImageView;
	
	private SurfaceView mSurfaceView;
	
	/**
	 * Alias used inside the anonymous ButtonClick to reach the activity's own onClick.
	 */
	private IKCamara cv = IKCamara.this;
	
	private CJToolBar cjToolBar;		//按钮栏

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.ik_camera_surface);

		mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		mImageView = (ImageView) findViewById(R.id.pictrue_capture);
		mImageView.setVisibility(View.GONE);

		mSurfaceHolder = this.mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Needed by older Android versions for a camera preview surface; newer versions ignore it.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		cjToolBar = (CJToolBar) findViewById(R.id.cjtoolbar);
		cjToolBar.setBtnNames(new String[]{"拍照"});
		cjToolBar.setOnClickListener(new ButtonClick() {
			@Override
			public boolean onClick(int buttonIndex) {
				
				if(buttonIndex == 0){ 		//拍照
					cv.onClick(mSurfaceView);
				}
				return true;
			}
		});
		
		
	}

	@Override
	public void onClick(View v) {
		// Clearing the flag before takePicture stops a second tap from starting another capture
		// until the preview is restarted.
		if (mPreviewRunning) {
			mPreviewRunning = false;
			mCamera.takePicture(mShutterCallback, null, mPictureCallback);

		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_START, 0, "开始");
		menu.add(0, MENU_END, 1, "结束");
		return true;
	}
	
	/** 
	* 处理当Option Menu里面的东西被触发的时候，需要进行的操作
	*/ 
	public boolean onOptionsItemSelected(MenuItem item) {   
        // Start hides the captured image and restarts the preview; End stops it and clears the
        // flag, so the capture button does nothing until Start.
        boolean ret = true;
        if (item.getItemId() ==MENU_START)
        {  
        	mImageView.setVisibility(View.GONE);
    		mSurfaceView.setVisibility(View.VISIBLE);
    		if (mPreviewRunning) {
    			mCamera.stopPreview();
    		}
    		if (mCamera != null) {
    			mCamera.startPreview();
    			mPreviewRunning = true;
    		}
        } else if (item.getItemId() ==MENU_END)
        { 
        	mImageView.setVisibility(View.GONE);
    		mSurfaceView.setVisibility(View.VISIBLE);
    		if (mPreviewRunning) {
    			mCamera.stopPreview();
    		}
    		mPreviewRunning = false;
        }
        else
        {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
	
	Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};
	
	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		
		// The picture bytes are decoded into the ImageView, which replaces the preview surface,
		// and are then written to the same b.jpg path under SDCARD_PATH, overwriting the previous
		// capture. An IOException from writing is only printed, and the image stays shown.
		public void onPictureTaken(byte[] data, Camera c) {
			if (data != null) {
				try {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					mImageView.setImageBitmap(bitmap);
					mImageView.setVisibility(View.VISIBLE);
					mSurfaceView.setVisibility(View.GONE);
					if (mPreviewRunning) {
						mCamera.stopPreview();
						mPreviewRunning = false;
					}
					String filePath = ConfigData.SDCARD_PATH + "b.jpg";
					FileUtil.byteToFile(data, filePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Runs after surfaceCreated has opened the camera. It stops a running preview, applies the
	 * closest supported size or else the surface size, attaches the holder and starts the preview
	 * again.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mPreviewRunning) {
			mCamera.stopPreview();
		}
		Camera.Parameters p = mCamera.getParameters();
		Camera.Size size = getBestPreviewSize(p, w, h);
		p.setPreviewSize(size != null ? size.width : w, size != null ? size.height : h);
		mCamera.setParameters(p);
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
		mPreviewRunning = true;

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Camera.open() with no argument opens the first back-facing camera.
		mCamera = Camera.open();

	}
 
	/**
	 * Releasing the camera when the surface goes away frees it for other apps; the next
	 * surfaceCreated opens it again.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCamera.stopPreview();
		mPreviewRunning = false;
		mCamera.release();
		mCamera = null;
	}

	/**
	 * Picks the supported size with the smallest sum of width and height differences, keeping the
	 * first on ties: for an 800x480 surface, 720x480 (difference 80) beats 640x480 (160). Returns
	 * null when the device lists no sizes.
	 */
	private Camera.Size getBestPreviewSize(Camera.Parameters p, int w, int h) {
		Camera.Size best = null;
		if (p.getSupportedPreviewSizes() == null) {
			return null;
		}
		for (Camera.Size s : p.getSupportedPreviewSizes()) {
			if (best == null || Math.abs(s.width - w) + Math.abs(s.height - h)
					< Math.abs(best.width - w) + Math.abs(best.height - h)) {
				best = s;
			}
		}
		return best;
	}




}
