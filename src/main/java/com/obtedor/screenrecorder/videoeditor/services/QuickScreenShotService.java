/*
 * Quick Settings tile that collapses the panel and opens the screenshots activity with a
 * take-screenshot action.
 */
package com.obtedor.screenrecorder.videoeditor.services;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;

import com.obtedor.screenrecorder.videoeditor.activity.ScreenshotsActivity;

@TargetApi(Build.VERSION_CODES.N)
public class QuickScreenShotService extends TileService {

	@Override
	public final void onClick() {
		super.onClick();
		try {
			startActivityAndCollapse(new Intent(this, ScreenshotsActivity.class)
					.setAction("com.obtedor.screenrecorder.videoeditor.TAKE_SCREENSHOT")
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Throwable e) {
		}
	}

}
