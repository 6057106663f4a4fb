/*
 * Shows a round image button as a system overlay window, plus a hidden full-width bar at the
 * bottom that holds a close image, while this started service runs. toggleService starts the
 * service with a show action or stops it, depending on whether it is already running.
 * onStartCommand builds both windows and places the button at a saved or default left-middle spot;
 * when given a source location, it animates the button in from there. onCreate computes the sizes
 * that the later steps need. The views, layout params and sizes are public fields, shared with the
 * touch, animator and delayed-run objects that are constructed with this service.
 */
package com.obtedor.screenrecorder.videoeditor.services;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obtedor.screenrecorder.videoeditor.R;

import unnamed.OverlayAnimatorUpdateListener;
import unnamed.OverlayAnimatorListener;
import unnamed.DensityUtils;
import unnamed.PermissionChecker;
import unnamed.TimeParser;
import unnamed.DelayedRunnable;
import unnamed.FloatingTouchListener;
import unnamed.ServiceUtil;
import unnamed.OverlayTouchCallback;

public class FloatingScreenshotService extends Service {

    /**
     * Overlay windows use screen coordinates and never take input focus, so key input keeps going
     * to the app underneath.
     */
    private static final int DEFAULT_FLAGS =
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    /**
     * Button width and height in pixels, from 48dp; also the divisor for the 24-unit starting
     * scale of the entrance animation.
     */
    public int iconSize;
    /**
     * Smallest y, from 24dp, that a saved or rotated button position may have.
     */
    public int minY;
    /**
     * Gap to the screen edges, from 0dp, so it is 0 px; x positions snap to it or to the right
     * limit minus it.
     */
    public int edgeMargin;
    public boolean isDragging;
    public boolean isTrashShown;

    /**
     * Height of the bottom bar window in pixels, from 150dp.
     */
    public int trashHeight;
    public View trashView;
    public View closeButton;
    public int closeWidth;
    public WindowManager.LayoutParams trashLayoutParams;

    public WindowManager windowManager;
    public LayoutInflater layoutInflater;

    public ImageView screenshotView;
    public WindowManager.LayoutParams screenshotLayoutParams;
    public DisplayMetrics displayMetrics;

    /**
     * Posted on the button view 3000 ms after the windows are added; onDestroy removes any pending
     * post before removing the view.
     */
    public final DelayedRunnable autoHideRunnable = new DelayedRunnable(this, 3);

    /**
     * Handed to the FloatingTouchListener that is set on the button in onStartCommand.
     */
    public final OverlayTouchCallback touchListener =
            new OverlayTouchCallback(this, 2);

    /**
     * Same as the three-argument form with no start location, so the button appears without the
     * fly-in animation.
     */
    public static void toggleService(Context context, boolean showOverlay) {
        toggleService(context, showOverlay, null);
    }

    /** location: the on-screen {x, y} the button flies in from, or null. */
    public static void toggleService(Context context, boolean showOverlay, int[] location) {
        // Does nothing without overlay permission. Only two running/requested combinations act:
        // hiding a running service and showing a stopped one. A repeated request is ignored.
        if (PermissionChecker.canDrawOverlays(context)) {
            final boolean isServiceRunning = ServiceUtil.isServiceRunning(context, FloatingScreenshotService.class);
            if (isServiceRunning && !showOverlay) {
                final Intent closeIntent = new Intent(context, FloatingScreenshotService.class)
                        .setAction("CLOSE_FLOATING_SCREENSHOT");
                // stopService does not pass this intent to onStartCommand, so the action plays no
                // part here; window removal happens in onDestroy.
                context.stopService(closeIntent);
            } else if (!isServiceRunning && showOverlay) {
                // A null location travels as a null extra, which onStartCommand reads back as null
                // and treats as invalid.
                final Intent showIntent = new Intent(context, FloatingScreenshotService.class)
                        .setAction("SHOW_FLOATING_SCREENSHOT").putExtra("location", location);
                context.startService(showIntent);
            }
        }
    }

    /**
     * Converts all sizes from dp to pixels once. onStartCommand, getInitialPoint and
     * onConfigurationChanged read these fields.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        displayMetrics = DensityUtils.getDisplayMetrics(this);
        minY = DensityUtils.dpToPx(this, 24f);
        edgeMargin = DensityUtils.dpToPx(this, 0f);
        iconSize = DensityUtils.dpToPx(this, 48f);
        closeWidth = DensityUtils.dpToPx(this, 50f);
        trashHeight = DensityUtils.dpToPx(this, 150f);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onDestroy() {
        // Tears down only if the show action created the button. Any exception, such as a view
        // that is not attached, is swallowed.
        super.onDestroy();
        if (screenshotView != null && windowManager != null) {
            try {
                screenshotView.removeCallbacks(autoHideRunnable);
                windowManager.removeView(screenshotView);
                windowManager.removeView(trashView);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent; that case and an
        // empty action do nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "SHOW_FLOATING_SCREENSHOT":
                        final int[] locationArray = intent.getIntArrayExtra("location");
                        if (layoutInflater != null && windowManager != null) {
                            try {
                                // Both coordinates must be strictly positive, so a source at x or
                                // y of 0 falls back to the plain placement.
                                final boolean isValidLoc = locationArray != null && locationArray.length == 2 &&
                                        locationArray[0] > 0 && locationArray[1] > 0;

                                screenshotView = new ImageView(this);
                                screenshotView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                screenshotView.setBackgroundResource(R.drawable.ic_floating_camera_bg);
                                screenshotView.setImageResource(R.drawable.ic_photo_camera_white_24dp);

                                screenshotLayoutParams = createLayoutParams();
                                // Uses the system dialog window animation when the button window
                                // is added and removed.
                                screenshotLayoutParams.windowAnimations = android.R.style.Animation_Dialog;
                                screenshotLayoutParams.width = screenshotLayoutParams.height = iconSize;

                                // The width and height are set first because getInitialPoint reads
                                // them to compute its right and bottom limits.
                                final Point initialPoint = getInitialPoint();
                                screenshotLayoutParams.x = initialPoint.x;
                                screenshotLayoutParams.y = initialPoint.y;

                                // For the fly-in, the window starts at the source point, shrunk
                                // and transparent. With iconSize 96, scale is 24/96 = 0.25 and the
                                // offset is (int)(96 × 0.75) / 2 = 36. The shrunk image, scaled
                                // about the view's centre, then has its top-left corner on the
                                // source point. The target becomes the default left-middle spot,
                                // not the saved one.
                                if (isValidLoc) {
                                    final float initialScale = 24f / iconSize;
                                    screenshotView.setScaleX(initialScale);
                                    screenshotView.setScaleY(initialScale);
                                    screenshotView.setAlpha(0f);
                                    int offsetX = (int) (iconSize * (1f - initialScale)) / 2;
                                    int offsetY = (int) (iconSize * (1f - initialScale)) / 2;
                                    screenshotLayoutParams.x = locationArray[0] - offsetX;
                                    screenshotLayoutParams.y = locationArray[1] - offsetY;
                                    initialPoint.x = edgeMargin;
                                    initialPoint.y = displayMetrics.heightPixels / 2 - iconSize;
                                }

                                // Full-width bar placed against the bottom of the screen;
                                // onConfigurationChanged recomputes its y.
                                trashLayoutParams = createLayoutParams();
                                trashLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                                trashLayoutParams.height = trashHeight;
                                trashLayoutParams.x = 0;
                                trashLayoutParams.y = displayMetrics.heightPixels - trashHeight;

                                trashView = layoutInflater.inflate(R.layout.floating_trash_view, null);
                                closeButton = trashView.findViewById(R.id.img_close);
                                // Centres the close image horizontally and shifts it down by the
                                // bar's full height. With width 1080 and closeWidth 100,
                                // translationX is 490.
                                closeButton.setTranslationX((displayMetrics.widthPixels - closeWidth) / 2f);
                                closeButton.setTranslationY(trashHeight);
                                trashView.setVisibility(View.GONE);

                                windowManager.addView(screenshotView, screenshotLayoutParams);
                                windowManager.addView(trashView, trashLayoutParams);

                                screenshotView.postDelayed(autoHideRunnable, 3000L);

                                // The two scale arguments repeat the starting scale set above, so
                                // the animation begins from the view's current look.
                                if (isValidLoc) {
                                    animateEntrance(
                                            screenshotLayoutParams.x,
                                            initialPoint.x,
                                            screenshotLayoutParams.y,
                                            initialPoint.y,
                                            24f / iconSize,
                                            24f / iconSize);
                                }

                                screenshotView.setOnTouchListener(new FloatingTouchListener(this, touchListener, 2));
                            } catch (Throwable ignored) {
                                try {
                                    stopSelf();
                                } catch (Throwable ignored1) {
                                }
                            }
                        }
                        break;

                    case "CLOSE_FLOATING_SCREENSHOT":
                        try {
                            stopSelf();
                        } catch (Throwable ignored) {
                        }
                        break;
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Window setup shared by both overlays. Android O and later require TYPE_APPLICATION_OVERLAY
     * for app overlays, while earlier versions use TYPE_PHONE. Top-start gravity makes x and y
     * pixel offsets from the screen's top-left corner, which every placement here assumes.
     */
    public static WindowManager.LayoutParams createLayoutParams() {
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.flags = DEFAULT_FLAGS;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }

    /**
     * Reads a saved position stored as "<x>x<y>", for example "984x600", and checks it against the
     * screen. It must run after screenshotLayoutParams has its width and height.
     */
    public final Point getInitialPoint() {
        Point point = new Point(edgeMargin, displayMetrics.heightPixels / 2 - iconSize);
        int[] location = {-1, -1}; 

        final SharedPreferences appPreferences =
                getSharedPreferences("screen-record_preferences", MODE_PRIVATE);

        final String storedScreenshot =
                appPreferences == null ? null : appPreferences.getString("pref_sc_location", null);

        // If the string does not split into exactly two parts, both coordinates stay -1 and fail
        // the checks below.
        if (!TextUtils.isEmpty(storedScreenshot)) {
            final String[] locationStrings = storedScreenshot.split("x");
            if (locationStrings.length == 2) {
                location[0] = TimeParser.parseInt(-1, locationStrings[0]);
                location[1] = TimeParser.parseInt(-1, locationStrings[1]);
            }
        }

        // check and correct position if outside boundaries
        final int maxX = displayMetrics.widthPixels - screenshotLayoutParams.width - edgeMargin;
        final int maxY = displayMetrics.heightPixels - screenshotLayoutParams.height - edgeMargin;

        // x is kept only when it is exactly 0 or exactly maxX, the two edge positions; any value
        // between them or outside them becomes edgeMargin. With width 1080 and a 96 px button,
        // maxX is 984, so 984 is kept and 500 becomes 0.
        if (location[0] < 0 || location[0] > maxX || (location[0] > 0 && location[0] < maxX)) {
            location[0] = edgeMargin;
        }
        // A y outside minY..maxY falls back to half the height minus one icon: with height 2000
        // and icon 96, that is 904.
        if (location[1] < minY || location[1] > maxY) {
            location[1] = displayMetrics.heightPixels / 2 - iconSize;
        }
        point.x = location[0];
        point.y = location[1];

        return point;
    }

    /**
     * Plays a 1 s fly-in from (startX, startY) to (finalX, finalY), with scale growing to 1 and
     * alpha rising from 0 to 1. ValueAnimator sets no view property by itself, so the named values
     * reach the button only through the update listener added here.
     */
    @SuppressWarnings("SameParameterValue")
    public final void animateEntrance(int startX, int finalX, int startY, int finalY, float fromXScale, float fromYScale) {
        final PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", fromXScale, 1f);
        final PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", fromYScale, 1f);
        final PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        final PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("x", startX, finalX);
        final PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("y", startY, finalY);
        final ValueAnimator flyIntoPlace = ValueAnimator.ofPropertyValuesHolder(pvhAlpha, pvhScaleX, pvhScaleY, pvhX, pvhY);
        flyIntoPlace.addUpdateListener(new OverlayAnimatorUpdateListener(this, 0));
        flyIntoPlace.addListener(new OverlayAnimatorListener(this, 0));

        flyIntoPlace.setDuration(1000);
        flyIntoPlace.start();
    }

    /**
     * A 250 ms slide of the button between two window positions, changing x and y only, with no
     * scale or alpha change. As in animateEntrance, the values take effect only through the
     * listener given the service.
     */
    public static void animateMove(FloatingScreenshotService service, final int startX, int finalX, final int startY, final int finalY) {
        final PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("x", startX, finalX);
        final PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("y", startY, finalY);
        final ValueAnimator flyIntoPlace = ValueAnimator.ofPropertyValuesHolder(pvhX, pvhY);
        flyIntoPlace.addUpdateListener(new OverlayAnimatorUpdateListener(service, 1));
        flyIntoPlace.addListener(new OverlayAnimatorListener(service, 1));

        flyIntoPlace.setDuration(250);
        flyIntoPlace.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            displayMetrics = DensityUtils.getDisplayMetrics(this);
            int x = 0;
            int y = displayMetrics.heightPixels - trashHeight;
            trashLayoutParams.x = x;
            trashLayoutParams.y = y;

            int[] pos = {screenshotLayoutParams.x, screenshotLayoutParams.y};

            int maxX;
            // left or right, depending on position when orientation changes:
            if ((pos[0] + (screenshotLayoutParams.width / 2)) >= displayMetrics.widthPixels / 2) {
                maxX = displayMetrics.widthPixels - screenshotLayoutParams.width;
                pos[0] = maxX - edgeMargin;
            } else {
                pos[0] = this.edgeMargin;
            }

            // keep y on-screen if possible
            if (pos[1] < minY) {
                pos[1] = minY;
            } else if (pos[1] + screenshotLayoutParams.height >= displayMetrics.heightPixels) {
                // Reached when the button's bottom edge reaches the screen height; the button
                // moves up so that it ends edgeMargin above the bottom.
                pos[1] = displayMetrics.heightPixels - screenshotLayoutParams.height - edgeMargin;
            }
            screenshotLayoutParams.x = pos[0];
            screenshotLayoutParams.y = pos[1];

            // Both windows must be updated for the changed params to take effect; editing the
            // fields alone moves nothing.
            windowManager.updateViewLayout(screenshotView, screenshotLayoutParams);
            windowManager.updateViewLayout(trashView, trashLayoutParams);
        } catch (Throwable ignored) {
        }
    }
}
