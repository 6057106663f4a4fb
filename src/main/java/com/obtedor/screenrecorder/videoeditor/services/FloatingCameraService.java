/*
 * Shows the device camera preview in a small floating overlay window that the user can drag,
 * resize, switch between facings and close. toggle starts or stops the service only when overlay
 * drawing is allowed and the running state differs from the one requested. onCreate computes sizes
 * and obtains system services, and a SHOW_FLOATING_CAMERA start command then inflates the view,
 * adds it to the window manager and starts the camera. The drag and resize listeners and
 * onConfigurationChanged all edit the shared layoutParams and push it back with updateViewLayout.
 * A delayed task hides the control buttons three seconds after showing.
 */
package com.obtedor.screenrecorder.videoeditor.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.cameraview.CameraView;
import com.obtedor.screenrecorder.videoeditor.R;

import unnamed.DensityUtils;
import unnamed.EventBusHelper;
import unnamed.GestureTouchListener;
import unnamed.PermissionChecker;
import unnamed.PrefsUtil;
import unnamed.ServiceUtil;
import unnamed.SwitchEvent;

public class FloatingCameraService extends Service implements View.OnClickListener {

	/**
	 * Smallest and largest side of the square window in pixels; maxSize is always twice minSize.
	 */
	public int minSize;
	public int maxSize;
	/**
	 * Gap kept between the window and the screen edges; the initial 10 is replaced in onCreate by
	 * dpToPx of 10.
	 */
	public int edgeMargin = 10;

	public WindowManager windowManager;
	public LayoutInflater layoutInflater;
	public View floatingView;
	public View controllerView;
	public CameraView cameraView;

	public WindowManager.LayoutParams layoutParams;
	public DisplayMetrics displayMetrics;
	public AutoHideRunnable hideControllerTask = new AutoHideRunnable();


	/**
	 * Hides the controls by reusing the single-tap toggle, but only while they are visible, so a
	 * late run never reopens hidden controls.
	 */
	class AutoHideRunnable implements Runnable {
		@Override
		public final void run() {
			if (controllerView.getVisibility() == View.VISIBLE) dragListener.onSingleTapUp(null);
		}
	};


	/**
	 * Does nothing without overlay permission; a start while running or a stop while not running
	 * is also ignored.
	 */
	public static void toggle(final Context context, final boolean show) {
		if (!PermissionChecker.canDrawOverlays(context)) {
			return;
		}
		boolean isRunning = ServiceUtil.isServiceRunning(context, FloatingCameraService.class);
		if (isRunning && !show) {
			context.stopService(new Intent(context, FloatingCameraService.class).setAction("CLOSE_FLOATING_CAMERA"));
		} else if (!isRunning && show) {
			context.startService(new Intent(context, FloatingCameraService.class).setAction("SHOW_FLOATING_CAMERA"));
		}
	}

	@Override
	public final IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public final void onClick(final View v) {
		try {
			switch (v.getId()) {
				case R.id.btn_close:
					// The view is removed here before stopSelf, so the removeView in onDestroy
					// then fails and is caught.
					windowManager.removeViewImmediate(floatingView);
					stopSelf();
					break;

				case R.id.btn_switch:
					// toggle between the two camera facings
					cameraView.setFacing(cameraView.getFacing() == 0 ? 1 : 0);
					break;
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public final void onConfigurationChanged(final Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);

		try {
			// Re-reads the screen size so that the window is kept on screen after a rotation.
			displayMetrics = DensityUtils.getDisplayMetrics(this);

			// Clamps the position into [edgeMargin, screen - size - edgeMargin]; e.g. with height
			// 1080, size 160 and margin 20, maxY is 900 and a y of 1500 becomes 900.
			int maxX = displayMetrics.widthPixels - layoutParams.width - edgeMargin,
					maxY = displayMetrics.heightPixels - layoutParams.height - edgeMargin;

			if (layoutParams.x > maxX) {
				layoutParams.x = maxX;
			} else if (layoutParams.x < edgeMargin) {
				layoutParams.x = edgeMargin;
			}
			if (layoutParams.y > maxY) {
				layoutParams.y = maxY;
			} else if (layoutParams.y < edgeMargin) {
				layoutParams.y = edgeMargin;
			}
			windowManager.updateViewLayout(floatingView, layoutParams);
			cameraView.requestLayout();
		} catch (Throwable e) {
		}
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		displayMetrics = DensityUtils.getDisplayMetrics(this);
		edgeMargin = DensityUtils.dpToPx(this, 10f);
		minSize = DensityUtils.dpToPx(this, 80f);
		// With a dpToPx result of 160 for 80, the window side ranges from 160 to 320 pixels.
		maxSize = minSize * 2;
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final void onDestroy() {
		// Clears the stored show-camera setting and posts a switch event with false, so other
		// listeners see the camera as off.
		PrefsUtil.setShowCamera(this, false);
		EventBusHelper.post(new SwitchEvent(1, false));

		if (floatingView != null && windowManager != null) {
			try {
				windowManager.removeView(floatingView);
			} catch (Throwable e) {
			}
		}
		if (cameraView != null) {
			try {
				cameraView.stop();
			} catch (Throwable e) {
			}
		}
		super.onDestroy();
	}

	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A null intent or an empty action does nothing, since only the two named actions have
		// handlers.
		if (intent == null) return Service.START_STICKY;
		final String action = intent.getAction();
		if (TextUtils.isEmpty(action)) return Service.START_STICKY;

		switch (action) {
			case "SHOW_FLOATING_CAMERA":
				// These fields are set in onCreate; if any is missing, the show request is
				// skipped.
				if (layoutInflater != null && windowManager != null && displayMetrics != null) {
					try {
						floatingView = layoutInflater.inflate(R.layout.layout_floating_camera_view, null);

						cameraView = floatingView.findViewById(R.id.camera_view);

						controllerView = floatingView.findViewById(R.id.controller_view);

						View resizeView = floatingView.findViewById(R.id.btn_resize),
								closeView = floatingView.findViewById(R.id.btn_close),
								switchView = floatingView.findViewById(R.id.btn_switch);

						closeView.setOnClickListener(this);
						switchView.setOnClickListener(this);

						layoutParams = new WindowManager.LayoutParams();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
						} else {
							layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
						}
						// Not focusable, so key input keeps going to the app underneath the
						// overlay.
						layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
						layoutParams.gravity = Gravity.START | Gravity.TOP;
						layoutParams.format = PixelFormat.TRANSLUCENT;
						layoutParams.windowAnimations = android.R.style.Animation_Dialog;
						// Starts as a minSize square near the top left corner.
						layoutParams.width = layoutParams.height = minSize;
						layoutParams.x = edgeMargin;
						layoutParams.y = DensityUtils.dpToPx(this, 24f);
						windowManager.addView(floatingView, layoutParams);

						cameraView.start();

						resizeView.setOnTouchListener(new GestureTouchListener(this, resizeListener));

						floatingView.setOnTouchListener(new GestureTouchListener(this, dragListener));

						// Auto-hides the controls three seconds after the window appears.
						floatingView.postDelayed(hideControllerTask, 3000L);
					} catch (Throwable e) {
						// Any failure while building the window stops the service, and onDestroy
						// then cleans up whatever was created.
						try {
							stopSelf();
						} catch (Throwable e2) {
						}
					}
				}
				break;

			case "CLOSE_FLOATING_CAMERA":
				try {
					stopSelf();
				} catch (Throwable e) {
				}
				break;
		}
		return Service.START_STICKY;
	}


	public final DragTouchListener dragListener = new DragTouchListener();
	public final ResizeTouchListener resizeListener = new ResizeTouchListener();

	/**
	 * Resizes the window as a square while the user drags the resize button.
	 */
	class ResizeTouchListener extends GestureDetector.SimpleOnGestureListener {
		private int startWidth;

		@Override
		public final boolean onDown(final MotionEvent e) {
			// Records the size at touch-down, because the scroll deltas are measured from the
			// first event, not from the previous one; it also cancels any pending auto-hide.
			startWidth = layoutParams.width;
			floatingView.removeCallbacks(hideControllerTask);
			return true;
		}

		@Override
		public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
			try {
				// Uses the larger of the horizontal and vertical drag distances; e.g. dx 50 and dy
				// -20 give delta 50, so a start width of 160 becomes 210, clamped to [minSize,
				// maxSize].
				int delta = Math.max((int) (e2.getRawX() - e1.getRawX()), (int) (e2.getRawY() - e1.getRawY()));

				int newWidth = Math.max(Math.min(startWidth + delta, maxSize), minSize);

				layoutParams.width = newWidth;
				layoutParams.height = newWidth;
				windowManager.updateViewLayout(floatingView, layoutParams);
			} catch (Throwable e) {
			}
			return true;
		}
	}

	/**
	 * Moves the window with the finger and treats a tap as show or hide for the controls.
	 */
	class DragTouchListener extends GestureDetector.SimpleOnGestureListener {
		private int startX;
		private int startY;

		@Override
		public final boolean onDown(final MotionEvent e) {
			startX = layoutParams.x;
			startY = layoutParams.y;
			return true;
		}

		@Override
		public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
			try {
				// Offsets are taken from the first event and added to the position saved in
				// onDown, so rounding does not add up over the course of the drag.
				int deltaX = (int) (e2.getRawX() - e1.getRawX());
				int deltaY = (int) (e2.getRawY() - e1.getRawY());

				// Keeps the window inside the margins; e.g. width 1080, size 160 and margin 20
				// give maxX 900, so startX 20 plus 1000 ends at 900.
				int newX = Math.max(
						Math.min(displayMetrics.widthPixels - layoutParams.width - edgeMargin, startX + deltaX),
						edgeMargin);
				layoutParams.x = newX;

				int newY = Math.max(
						Math.min(displayMetrics.heightPixels - layoutParams.height - edgeMargin, startY + deltaY),
						edgeMargin);
				layoutParams.y = newY;

				windowManager.updateViewLayout(floatingView, layoutParams);
			} catch (Throwable e) {
			}
			return true;
		}

		@Override
		public final boolean onSingleTapUp(final MotionEvent e) {
			try {
				if (controllerView.getVisibility() == View.VISIBLE) {
					controllerView.setVisibility(View.GONE);
				} else {
					controllerView.setVisibility(View.VISIBLE);
				}
			} catch (Throwable e2) {
			}
			return true;
		}
	}

}
