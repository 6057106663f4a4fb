/*
 * Runs an always-on-top floating recorder control: a draggable bubble that shows a button or,
 * while recording, the elapsed time, plus an expanding menu, a full-screen dim layer and a trash
 * target along the bottom. Callers toggle it with setServiceVisible, which sends a SHOW or CLOSE
 * action. onStartCommand builds and adds the four overlay windows on SHOW, and onDestroy removes
 * them. Recording state arrives as RecordingEvent posts on the main thread and switches
 * isRecording and the menu groups, while menu clicks become intents for RecorderService or app
 * activities. snapToEdge, getInitialPosition and onConfigurationChanged share the position rules
 * that keep the bubble on a side edge and the menu inside the screen.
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
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;
import com.obtedor.screenrecorder.videoeditor.activity.SplashActivity;
import com.obtedor.screenrecorder.videoeditor.activity.TranslucentActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AnimatorUpdateCallback;
import com.obtedor.screenrecorder.videoeditor.R;
import unnamed.AdHelper;
import unnamed.DensityUtils;
import unnamed.EventBusHelper;
import unnamed.PermissionChecker;
import unnamed.AnimatorListenerCallback;
import unnamed.TimeParser;
import unnamed.RecordingEvent;
import unnamed.FloatingTouchListener;
import unnamed.FloatingGestureCallback;
import unnamed.CollapseClickListener;
import unnamed.ServiceUtil;
import unnamed.FloatingRunnable;

public class FloatingRecorderService extends Service implements View.OnClickListener {
    /**
     * Shared click handler that collapses the menu; the dim layer uses it for taps outside the
     * menu, and onClick calls it with a null view before launching anything.
     */
    public final CollapseClickListener collapseListener = new CollapseClickListener(this);
    /**
     * The two runnables are built with selectors 0 and 1 and both hold this service.
     * autoHideRunnable is posted 3 s after the bubble appears and is run directly on configuration
     * change; showMenuRunnable is only ever cancelled from this class.
     */
    public final FloatingRunnable autoHideRunnable = new FloatingRunnable(this, 0);
    public final FloatingRunnable showMenuRunnable = new FloatingRunnable(this, 1);
    public final FloatingGestureCallback bubbleTouchListener = new FloatingGestureCallback(this, 1);
    /**
     * Overlay windows and their params: the bubble, the trash target, the menu and the dim layer
     * each get their own window. The params objects are mutated in place and pushed back with
     * updateViewLayout.
     */
    public View bubbleView;
    public WindowManager.LayoutParams bubbleParams;
    public View floatingButton;
    public View trashView;
    public WindowManager.LayoutParams trashParams;
    public View trashRef;
    public View menuView;
    public WindowManager.LayoutParams menuParams;
    public View dimView;
    public View controllerView;
    public View recordButton;
    public View settingButton;
    public LinearLayout actionLayout;
    public View actionInnerView;
    public View pauseButton;
    public View resumeButton;
    public TextView estimateText;
    /**
     * True between a RecordingEvent with a non-zero time and one whose startTime and elapsedTime
     * are both 0; it picks which menu group shows and which menu width snapToEdge uses.
     */
    public boolean isRecording;
    public WindowManager windowManager;
    public LayoutInflater inflater;
    public DisplayMetrics screenMetrics;
    /**
     * Sizes in pixels, filled once in onCreate from dp values, so they stay fixed across rotations
     * while screenMetrics is refreshed.
     */
    public int edgeMargin;
    public int minY;
    public int bubbleSize;
    public int closeSize;
    public int menuWidth;
    public int compactWidth;
    public int menuHeight;
    public int trashHeight;
    /**
     * While either flag is set, a recording event does not switch the menu groups, so a drag or an
     * animation in progress keeps the layout it started with.
     */
    public boolean isTouching;
    public boolean isAnimating;
    public boolean hasPendingHide;
    public Handler handler;

    /** Gives the touch callbacks' helpers (HideViewRunnable) the service. */
    public interface HideCallback {
        FloatingRecorderService getService();
    }

    /**
     * Starts or stops the service only when its running state differs from the requested one, so
     * repeated calls with the same value do nothing. Without overlay permission the call is a
     * no-op in both directions.
     */
    public static void setServiceVisible(Context context, boolean visible) {
        if (PermissionChecker.canDrawOverlays(context)) {
            boolean serviceRunning = ServiceUtil.isServiceRunning(context, FloatingRecorderService.class);

            // hide whenever the floating service is running
            if (serviceRunning && !visible) {
                context.stopService(new Intent(context, FloatingRecorderService.class)
                        .setAction("CLOSE_FLOATING_RECORDER"));
            }
            // show whenever the floating service is not running
            else if (!serviceRunning && visible) {
                context.startService(new Intent(context, FloatingRecorderService.class)
                        .setAction("SHOW_FLOATING_RECORDER"));
            }
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // cache the screen metrics and the sizes in pixels
        handler = new Handler();
        screenMetrics = DensityUtils.getDisplayMetrics(this);
        // Computed from dp values: 0, 24, 48, 50, 240, 92, 182 and 150 dp. The 182 dp menu height
        // and 48 dp bubble size feed the centring offset (182 − 48) / 2 = 67 dp used for the
        // menu's y.
        edgeMargin = DensityUtils.dpToPx(this, 0);
        minY = DensityUtils.dpToPx(this, 24);
        bubbleSize = DensityUtils.dpToPx(this, 48);
        closeSize = DensityUtils.dpToPx(this, 50);
        menuWidth = DensityUtils.dpToPx(this, 240);
        compactWidth = DensityUtils.dpToPx(this, 92);
        menuHeight = DensityUtils.dpToPx(this, 182);
        trashHeight = DensityUtils.dpToPx(this, 200 - 50);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an empty action skips all work but still returns START_STICKY.
        if (intent != null) {
            String action = intent.getAction();

            if (!TextUtils.isEmpty(action)) {
                // always ensure EventBus is enabled
                EventBusHelper.register(this);

                switch (action) {
                    case "SHOW_FLOATING_RECORDER":
                        // nothing can be shown without the system services
                        if (inflater == null || windowManager == null) {
                            return START_STICKY;
                        }

                        // inflate floating views and stop the service on exception
                        try {
                            bubbleView = inflater.inflate(R.layout.floating_main_view, null);
                            estimateText = bubbleView.findViewById(R.id.text_estimate);
                            floatingButton = bubbleView.findViewById(R.id.btn_floating);

                            // create floating params
                            bubbleParams = createOverlayParams();
                            // The size must be set before getInitialPosition, which reads
                            // bubbleParams.width and height to work out the right and bottom
                            // limits.
                            bubbleParams.width = bubbleParams.height = bubbleSize;

                            // read the saved position or fall back to the default one
                            Point initialPosition = getInitialPosition();

                            // apply the initial floating position
                            bubbleParams.x = initialPosition.x;
                            bubbleParams.y = initialPosition.y;
                            bubbleParams.windowAnimations = android.R.style.Animation_Dialog;

                            // create full screen dim params
                            WindowManager.LayoutParams dimParams = createOverlayParams();
                            dimParams.width = dimParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                            dimView = new View(this);
                            dimView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            // Translucent black with partial alpha; the view starts GONE and, when
                            // shown, covers the screen so any tap outside the menu reaches
                            // collapseListener.
                            dimView.setBackgroundColor(0x50000000);
                            dimView.setOnClickListener(collapseListener);
                            dimView.setVisibility(View.GONE);

                            // create menu params and update initial position
                            menuParams = createOverlayParams();
                            menuParams.x = bubbleParams.x;
                            // Puts the menu's vertical centre on the bubble's centre: with a 182
                            // dp menu and a 48 dp bubble, the menu starts 67 dp above the bubble.
                            menuParams.y = bubbleParams.y - ((menuHeight - bubbleParams.height) / 2);


                            menuView = inflater.inflate(R.layout.floating_menu_view, null);
                            controllerView = menuView.findViewById(R.id.controller_view);
                            actionLayout = menuView.findViewById(R.id.action_view);
                            actionInnerView = menuView.findViewById(R.id.action_internal_view);

                            // Shows the record/tools group when idle and the pause/stop controller
                            // while recording; showMenuGroups applies the same rule later.
                            actionLayout.setVisibility(isRecording ? View.GONE : View.VISIBLE);
                            controllerView.setVisibility(isRecording ? View.VISIBLE : View.GONE);
                            // The menu starts fully transparent and scaled to zero, so expanding
                            // it can animate from nothing.
                            menuView.setAlpha(0f);
                            menuView.setScaleX(0f);
                            menuView.setScaleY(0f);
                            menuView.setVisibility(View.GONE);

                            View stopButton = menuView.findViewById(R.id.btn_stop);
                            pauseButton = menuView.findViewById(R.id.btn_pause);
                            resumeButton = menuView.findViewById(R.id.btn_resume);
                            recordButton = menuView.findViewById(R.id.btn_record);

                            View toolsButton = menuView.findViewById(R.id.btn_tools);
                            View tools2Button = menuView.findViewById(R.id.btn_tools2);
                            View homeButton = menuView.findViewById(R.id.btn_home);
                            settingButton = menuView.findViewById(R.id.btn_setting);

                            stopButton.setOnClickListener(this);
                            pauseButton.setOnClickListener(this);
                            resumeButton.setOnClickListener(this);
                            recordButton.setOnClickListener(this);
                            toolsButton.setOnClickListener(this);
                            tools2Button.setOnClickListener(this);
                            homeButton.setOnClickListener(this);
                            settingButton.setOnClickListener(this);

                            trashParams = createOverlayParams();
                            trashParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            trashParams.height = trashHeight;
                            trashParams.x = 0;
                            // Pins the trash window to the bottom of the screen;
                            // onConfigurationChanged repeats this because heightPixels changes on
                            // rotation.
                            trashParams.y = screenMetrics.heightPixels - trashHeight;

                            trashView = inflater.inflate(R.layout.floating_trash_view, null);
                            trashRef = trashView.findViewById(R.id.img_close);
                            // Centres the close icon horizontally and moves it down by the full
                            // window height, so it starts below the trash window's visible area.
                            trashRef.setTranslationX((screenMetrics.widthPixels - closeSize) / 2f);
                            trashRef.setTranslationY(trashHeight);
                            trashView.setVisibility(View.GONE);

                            // add the floating views to the window
                            windowManager.addView(dimView, dimParams);
                            windowManager.addView(menuView, menuParams);
                            windowManager.addView(bubbleView, bubbleParams);
                            windowManager.addView(trashView, trashParams);

                            // run the auto hide task after 3 seconds
                            bubbleView.postDelayed(autoHideRunnable, 3000);

                            // Both calls read bubbleParams.x and y, so they must follow the
                            // position being set and the views being added; snapToEdge(false)
                            // places the menu without moving the bubble.
                            alignActionButtons();
                            snapToEdge(false);

                            bubbleView.setOnTouchListener(
                                    new FloatingTouchListener(this, bubbleTouchListener,1)
                            );
                        } catch (Throwable ignored) {
                            try {
                                stopSelf();
                            } catch (Throwable e) {
                            }
                        }
                        break;

                    case "CLOSE_FLOATING_RECORDER":
                        // kill service
                        try {
                            stopSelf();
                        } catch (Throwable e) {
                        }
                        break;
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        EventBusHelper.unregister(this);

        if (handler != null) {
            // A null token removes every pending callback and message posted to this handler.
            handler.removeCallbacksAndMessages(null);
        }

        if (windowManager != null) {
            // remove the floating elements from the window
            try {
                // autoHideRunnable was posted on the bubble view, not on handler, so it has to be
                // removed from the view separately.
                bubbleView.removeCallbacks(autoHideRunnable);
                windowManager.removeView(bubbleView);
                windowManager.removeView(trashView);
                windowManager.removeView(menuView);
                windowManager.removeView(dimView);
            } catch (Throwable ignored) {
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // re-calculate the screen metrics
            screenMetrics = DensityUtils.getDisplayMetrics(this);

            // snap to the most nearest edge position
            trashParams.x = 0;
            trashParams.y = screenMetrics.heightPixels - trashHeight;

            int newX;
            // Keeps the bubble on whichever side its centre is on. Example: width 1080 px, bubble
            // 144 px at x = 500 gives a centre of 572 ≥ 540, so it moves to 1080 − 144 −
            // edgeMargin on the right.
            if (bubbleParams.x + (bubbleParams.width / 2) >= screenMetrics.widthPixels / 2) {
                newX = screenMetrics.widthPixels - bubbleParams.width - edgeMargin;
            } else {
                newX = edgeMargin;
            }

            int newY;
            // Vertically the bubble keeps its y unless it is above minY or its bottom reaches the
            // screen's bottom, in which case it is clamped.
            if (bubbleParams.y < minY) {
                newY = minY;
            } else if (bubbleParams.y + bubbleParams.height >= screenMetrics.heightPixels) {
                newY = screenMetrics.heightPixels - bubbleParams.height - edgeMargin;
            } else {
                newY = bubbleParams.y;
            }
            bubbleParams.x = newX;
            bubbleParams.y = newY;

            windowManager.updateViewLayout(bubbleView, bubbleParams);
            windowManager.updateViewLayout(trashView, trashParams);
        } catch (Throwable e) {
        }

        // collapse floating menu
        try {
            // Resets the menu to its collapsed state: cancels a pending show, clears the touch and
            // animation flags, and hides the menu and dim layer, because the old menu position is
            // invalid after rotation.
            handler.removeCallbacks(showMenuRunnable);
            isTouching = false;
            isAnimating = false;
            menuView.setAlpha(0f);
            menuView.setScaleX(0f);
            menuView.setScaleY(0f);
            dimView.setVisibility(View.GONE);
            autoHideRunnable.run();
        } catch (Throwable ignored) {
        }

        // true commits any bubble move made to keep the menu on screen.
        snapToEdge(true);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_stop) {
            // Stop and the other launch buttons collapse the menu first; pause and resume leave it
            // open so the other button can be tapped next.
            collapseListener.onClick(null);

            // send an Intent to stop the recorder
            Intent stopIntent = new Intent(this, RecorderService.class);
            stopIntent.setAction("com.obtedor.screenrecorder.videoeditor.SCREEN_RECORDING_STOP");
            // On Android O and later a service started this way must call startForeground soon
            // after, which RecorderService is expected to do when it handles these actions.
            ContextCompat.startForegroundService(this, stopIntent);
        } else if (id == R.id.btn_pause) {
            // send an Intent to pause recording
            Intent pauseIntent = new Intent(this, RecorderService.class);
            pauseIntent.setAction("com.obtedor.screenrecorder.videoeditor.SCREEN_RECORDING_PAUSE");
            ContextCompat.startForegroundService(this, pauseIntent);

            // Shows resume and hides pause right away, without waiting for RecorderService to
            // confirm the pause.
            updatePauseResumeButtons(false);
        } else if (id == R.id.btn_resume) {
            Intent resumeIntent = new Intent(this, RecorderService.class);
            resumeIntent.setAction("com.obtedor.screenrecorder.videoeditor.SCREEN_RECORDING_RESUME");
            ContextCompat.startForegroundService(this, resumeIntent);

            updatePauseResumeButtons(true);
        } else if (id == R.id.btn_record) {
            collapseListener.onClick(null);

            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
            // context rather than from an activity.
            startActivity(
                    new Intent(this, TranslucentActivity.class)
                            .setAction("com.obtedor.screenrecorder.videoeditor.RECORDER").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            );
        } else if (id == R.id.btn_tools || id == R.id.btn_tools2) {
            collapseListener.onClick(null);

            startActivity(
                    new Intent(this, TranslucentActivity.class)
                            .setAction("com.obtedor.screenrecorder.videoeditor.SHOW_DIALOG_TOOLS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            );
        } else if (id == R.id.btn_home) {
            collapseListener.onClick(null);

            // MainActivity.isRunning picks the entry point: SplashActivity when the main screen is
            // not up, MainActivity directly when it is, with the same action either way.
            if (!MainActivity.isRunning) {
                // application is not running, so start from SplashActivity
                startActivity(
                        new Intent(this, SplashActivity.class)
                                .setAction("com.obtedor.screenrecorder.videoeditor.OPEN_APP").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                );
            } else {
                // application is running so directly open MainActivity instead.
                startActivity(
                        new Intent(this, MainActivity.class)
                                .setAction("com.obtedor.screenrecorder.videoeditor.OPEN_APP").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                );
            }
        } else if (id == R.id.btn_setting) {
            collapseListener.onClick(null);

            if (!MainActivity.isRunning) {
                // application is not running, so start from SplashActivity
                startActivity(
                        new Intent(this, SplashActivity.class)
                                .setAction("com.obtedor.screenrecorder.videoeditor.MAIN_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                );
            } else {
                // application is running so directly open MainActivity instead.
                startActivity(
                        new Intent(this, MainActivity.class)
                                .setAction("com.obtedor.screenrecorder.videoeditor.MAIN_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                );
            }
        }
    }

    /**
     * Delivered on the main thread, so it can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    synchronized public void onRecordingEventBus(RecordingEvent event) {
        if (event != null) {
            try {
                // we have to hide controller and show the record buttons whenever the recording is stopped
                if (event.startTime == 0 && event.elapsedTime == 0) {
                    isRecording = false;

                    if (floatingButton.getVisibility() != View.VISIBLE) {
                        floatingButton.setVisibility(View.VISIBLE);
                    }

                    if (estimateText.getVisibility() != View.GONE) {
                        estimateText.setVisibility(View.GONE);
                        // Resets the label text so the next recording does not briefly show the
                        // old time.
                        estimateText.setText("00:00");
                    }

                    if (!isTouching && !isAnimating) showMenuGroups();
                } else {
                    isRecording = true;

                    // recording time might be paused in the middle of the time
                    // recalculate the recording time elapsed by converting the currentTotalTime
                    final long currentTotalTime = System.currentTimeMillis() - event.startTime + event.elapsedTime;

                    // update text and visibility
                    estimateText.setText(AdHelper.formatClock(currentTotalTime / 1000));
                    if (floatingButton.getVisibility() != View.GONE) {
                        floatingButton.setVisibility(View.GONE);
                    }

                    if (estimateText.getVisibility() != View.VISIBLE) {
                        estimateText.setVisibility(View.VISIBLE);
                    }

                    if (!isTouching && !isAnimating) showMenuGroups();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /** The menu's pause/stop group while recording, its record group otherwise. */
    public void showMenuGroups() {
        // Runs from the event handler only when no touch or animation is in progress.
        controllerView.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        actionLayout.setVisibility(isRecording ? View.GONE : View.VISIBLE);
    }

    public static WindowManager.LayoutParams createOverlayParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // TYPE_APPLICATION_OVERLAY is the overlay window type apps must use from Android O; older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath and lets touches outside each
        // window pass through; START|TOP gravity makes x and y offsets from the screen's top-left
        // corner.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.gravity = Gravity.START | Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        return params;
    }

    public final Point getInitialPosition() {
        // default location is the middle of the left side of the screen.
        Point defaultPoint = new Point(edgeMargin, (screenMetrics.heightPixels / 2) + bubbleSize);
        SharedPreferences sharedPreferences = getSharedPreferences("screen-record_preferences", MODE_PRIVATE);
        String lastLocation = sharedPreferences != null ? sharedPreferences.getString("pref_record_location", null) : null;
        int[] locations;

        // parse lastLocation, stored as "<x>x<y>"
        if (TextUtils.isEmpty(lastLocation)) {
            // -1 marks a missing coordinate; it fails the range checks below and falls back to the
            // default.
            locations = new int[]{-1, -1};
        } else {
            String[] locationStrings = lastLocation.split("x");
            if (locationStrings.length != 2) {
                // Anything that does not split into exactly two parts, such as "12x34x5", is
                // treated as no saved position.
                locations = new int[]{-1, -1};
            } else {
                locations = new int[]{TimeParser.parseInt(-1, locationStrings[0]), TimeParser.parseInt(-1, locationStrings[1])};
            }
        }

        // only keep a saved position that lies on one of the edges and inside the screen
        int x, y;
        int maxX = screenMetrics.widthPixels - bubbleParams.width - edgeMargin;
        int maxY = screenMetrics.heightPixels - bubbleParams.height - edgeMargin;

        // Only x equal to 0 or exactly maxX is kept, so a saved position can't leave the bubble
        // between the two edges. Example: maxX 936 keeps "936x800", while "500x800" falls back to
        // edgeMargin.
        if (locations[0] < 0 || locations[0] > maxX || (locations[0] > 0 && locations[0] < maxX)) {
            x = edgeMargin;
        } else {
            x = locations[0];
        }

        // The saved y is kept only inside [minY, maxY] for the current screen, so a position saved
        // in another orientation can fall back to the default.
        if (locations[1] < minY || locations[1] > maxY) {
            y = (screenMetrics.heightPixels / 2) + bubbleSize;
        } else {
            y = locations[1];
        }

        defaultPoint.set(x, y);
        return defaultPoint;
    }

    /**
     * Places the menu next to the bubble on the bubble's side. While recording, the wide menu is
     * top-aligned with the bubble. Otherwise the compact menu is centred on the bubble and, if it
     * would cross minY or the screen bottom, the bubble y is shifted so the menu fits. just_snap
     * decides whether that bubble shift is committed or rolled back.
     */
    public final void snapToEdge(boolean just_snap) {
        try {
            if (isRecording) {
                // A bubble x greater than edgeMargin counts as the right side, so the menu's right
                // edge lines up with the screen's right edge minus the margin.
                menuParams.x = bubbleParams.x > edgeMargin ? screenMetrics.widthPixels - menuWidth - edgeMargin : edgeMargin;
                menuParams.y = bubbleParams.y;
                windowManager.updateViewLayout(menuView, menuParams);
            } else {
                int originalY = bubbleParams.y;

                // snap horizontally to the edge based on current position
                menuParams.x = bubbleParams.x > edgeMargin ? screenMetrics.widthPixels - compactWidth - edgeMargin : edgeMargin;
                menuParams.y = originalY - ((menuHeight - bubbleParams.height) / 2);

                // keep the menu inside the screen vertically
                if (menuParams.y < minY) {
                    menuParams.y = minY;
                    // Puts the bubble at menuHeight / 2 (91 dp); with the 67 dp centring offset
                    // the menu top lands at 24 dp, the same as minY.
                    menuParams.y = (bubbleParams.y = menuHeight / 2) - ((menuHeight - bubbleParams.height) / 2);

                    if (just_snap) {
                        windowManager.updateViewLayout(bubbleView, bubbleParams);
                    } else {
                        // revert the floating bubble to its original position
                        bubbleParams.y = originalY;
                    }
                } else if (bubbleParams.y + ((menuHeight + bubbleParams.height) / 2) >= screenMetrics.heightPixels) {
                    // Moves the bubble to menuHeight / 1.5 (about 121 dp) above the bottom and
                    // hangs the menu 67 dp above that, so the menu bottom ends above the screen
                    // edge.
                    menuParams.y = (bubbleParams.y = screenMetrics.heightPixels - (int) (menuHeight / 1.5F)) - ((menuHeight - bubbleParams.height) / 2);

                    if (just_snap) {
                        windowManager.updateViewLayout(bubbleView, bubbleParams);
                    } else {
                        // revert the floating bubble to its original position
                        bubbleParams.y = originalY;
                    }
                }

                // apply the new menu position
                windowManager.updateViewLayout(menuView, menuParams);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs x and y from start to end together over 250 ms. Each frame is handed to the update
     * callback (selector 2), and start and end go to the listener (selector 16), both holding this
     * service.
     */
    public final void animatePosition(int startX, int endX, int startY, int endY) {
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("x", startX, endX),
                PropertyValuesHolder.ofInt("y", startY, endY)
        );

        animator.addUpdateListener(new AnimatorUpdateCallback(this, 2));
        animator.addListener(new AnimatorListenerCallback(this, 16));

        animator.setDuration(250);
        animator.start();
    }

    public final void alignActionButtons() {
        try {
            boolean alignStart;

            // Same side rule as snapToEdge: x at or below edgeMargin means the left edge.
            if (bubbleParams.x <= edgeMargin) {
                alignStart = true;
            } else {
                alignStart = false;
            }

            actionLayout.setGravity(alignStart ? Gravity.START : Gravity.END);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recordButton.getLayoutParams();
            // Taking the larger margin keeps the original gap whichever side it was last moved to.
            // Example: start 0, end 12 gives a gap of 12, which on the left becomes start 12, end
            // 0.
            int gap = Math.max(params.getMarginStart(), params.getMarginEnd());
            params.setMarginStart(alignStart ? gap : 0);
            params.setMarginEnd(alignStart ? 0 : gap);

            params = (ViewGroup.MarginLayoutParams) settingButton.getLayoutParams();
            gap = Math.max(params.getMarginStart(), params.getMarginEnd());
            params.setMarginStart(alignStart ? gap : 0);
            params.setMarginEnd(alignStart ? 0 : gap);

            params = (LinearLayout.LayoutParams) actionInnerView.getLayoutParams();
            gap = Math.max(params.getMarginStart(), params.getMarginEnd());
            params.setMarginStart(alignStart ? gap : 0);
            params.setMarginEnd(alignStart ? 0 : gap);
        } catch (Throwable e) {
        }
    }

    public final void updatePauseResumeButtons(boolean resumed) {
        try {
            // Below Android N both buttons stay hidden. From N, resumed shows pause and hides
            // resume, and not resumed shows resume and hides pause.
            pauseButton.setVisibility(resumed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? View.VISIBLE : View.GONE);
            resumeButton.setVisibility(resumed || Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? View.GONE : View.VISIBLE);
        } catch (Throwable ignored) {
        }
    }
}
