/*
 * Quick Settings tile that starts a screen recording through a translucent activity, or stops a
 * recording that is running. While a start is pending or a recording is in progress, the tile
 * subscribes to recording events to switch its icon and label, and it unsubscribes once an end
 * event arrives, when it stops the recording itself, or when it is destroyed.
 */
package com.obtedor.screenrecorder.videoeditor.services;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.TranslucentActivity;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.EventBusHelper;
import unnamed.RecordingEvent;

@TargetApi(Build.VERSION_CODES.N)
public class QuickScreenRecorderService extends TileService {

	/**
	 * Set on the first progress event, so that updateTile(true) runs once for each recording
	 * rather than on every event.
	 */
	public boolean isRecording;

	/**
	 * A true argument shows the stop icon and label, and false shows record; it does nothing when
	 * the system has no tile bound.
	 */
	public final void updateTile(final boolean onOff) {
		final Tile tile = getQsTile();
		if (tile != null) {
			try {
				if (onOff) {
					tile.setIcon(Icon.createWithResource(this, R.drawable.ic_camera_stop_primary_24dp));
					tile.setLabel(getResources().getString(R.string.dialog_button_stop));
				} else {
					tile.setIcon(Icon.createWithResource(this, R.drawable.ic_camera_record_black_24dp));
					tile.setLabel(getResources().getString(R.string.text_menu_record));
				}
				tile.updateTile();
			} catch (Throwable e) {
			}
		}
	}

	@Override
	public final void onClick() {
		super.onClick();
		try {
			// Stopping goes through the recorder service; the tile goes back to record and stops
			// listening because the recording is ending.
			if (RecorderService.isRecording) {
				Intent intent = new Intent(this, RecorderService.class);
				intent.setAction("com.obtedor.screenrecorder.videoeditor.SCREEN_RECORDING_STOP");
				ContextCompat.startForegroundService(this, intent);

				isRecording = false;
				updateTile(false);
				EventBusHelper.unregister(this);
			} else {
				// Starting a recording is left to the activity; the tile stays in its record state
				// until a recording event reports progress.
				startActivityAndCollapse(new Intent(this, TranslucentActivity.class)
						.setAction("com.obtedor.screenrecorder.videoeditor.RECORDER")
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

				updateTile(false);

				// Subscribes now so that the start and end events of the new recording reach
				// onRecordingEvent.
				EventBusHelper.register(this);
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public void onDestroy() {
		// A recording that never started (the capture prompt cancelled) sends no end event.
		EventBusHelper.unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public synchronized void onRecordingEvent(final RecordingEvent event) {
		if (event != null) {
			try {
				// Zero start and elapsed times mark the end of a recording: tile resets and
				// listening stops.
				if (event.startTime == 0L && event.elapsedTime == 0L) {
					isRecording = false;
					updateTile(false);

					EventBusHelper.unregister(this);
				} else {
					if (!isRecording) {
						isRecording = true;
						updateTile(true);
					}
				}
			} catch (Throwable e) {
			}
		}
	}

}
