/*
 * Builds the editor tab. loadItems yields a single dummy entry, and showItems inflates a fixed
 * layout with a cut-video button and a promo button that may be hidden; it also keeps the ad
 * container for later use. Because the constructor calls reload, loading starts as soon as the tab
 * is built. In onClick, the cut-video button either opens the media picker with CutVideoActivity
 * as its target or goes through the media permission request. The promo button launches an
 * installed promo package, or otherwise shows showPromoDialog pointing to that package's store
 * page. The promo package, title and icon all come from AdConfig keys.
 */
package com.obtedor.screenrecorder.videoeditor.tabview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appsupport.internal.ads.app.AdActivity;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.CustomMediaPickerActivity;
import com.obtedor.screenrecorder.videoeditor.activity.CustomOptionPickerActivity;
import com.obtedor.screenrecorder.videoeditor.activity.CutVideoActivity;
import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;

import java.util.ArrayList;

import unnamed.PrefsReader;
import unnamed.AdConfig;
import unnamed.EventBusHelper;
import unnamed.FormatUtil;
import unnamed.IntentUtil;
import unnamed.PermissionUtils;
import unnamed.PermissionDeniedHandler;
import unnamed.AdLoadArgs;

public class MyEditorTabView extends AbstractTabView<Object> implements View.OnClickListener {

	public final Handler handler = new Handler(Looper.getMainLooper());
	public final Runnable showAdRunnable = new Runnable() {

		@Override
		public void run() {
			// adLayout stays null until showItems has run; any Throwable, including a failed cast
			// of activity to AdActivity, is ignored here.
			try {
				AdActivity adActivity = (AdActivity) activity;
				AdLoadArgs args = new AdLoadArgs();
				args.preload = true;
				adActivity.loadAdIntoLayout(adLayout, args, null);
			} catch (Throwable t) {
			}

		}
	};

	public boolean loaded;

	public FrameAdLayout adLayout;

	public MyEditorTabView(MainActivity activity) {
		super(activity);
		reload();
	}

	public final void showPromoDialog(final String pkgName) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_layout_video2mp3, null);
		ImageView imgCover = (ImageView) view.findViewById(R.id.img_cover);
		TextView textTitle = (TextView) view.findViewById(R.id.text_title);
		String appIcon = AdConfig.getString(activity, "PROMO_ICON", "");
		String appTitle = AdConfig.getString(activity, "PROMO_TITLE", "");
		// The icon is fetched with Glide only for values beginning with "http"; otherwise the
		// layout's own image remains.
		if (FormatUtil.startsWith(appIcon, "http")) {
			RequestBuilder<Bitmap> bitmapRequest = Glide.with(activity.getApplicationContext()).asBitmap();
			bitmapRequest.load(appIcon).into(imgCover);
		}
		if (!FormatUtil.isEmpty(appTitle)) {
			textTitle.setText(FormatUtil.toDisplayText(appTitle));
		}
		// The dialog is not cancelable, so back presses and outside taps leave it open; only the
		// close icon dismisses it.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false).setView(view).create();
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// btn_ok and btn_install both go to the store page without dismissing the dialog;
				// any error while opening it is ignored.
				try {
					if (v.getId() == R.id.img_close) {
						dialog.dismiss();
					} else {
						IntentUtil.openStorePage(activity, pkgName);
					}
				} catch (Throwable t) {
				}
			}
		};
		view.findViewById(R.id.img_close).setOnClickListener(listener);
		view.findViewById(R.id.btn_ok).setOnClickListener(listener);
		view.findViewById(R.id.btn_install).setOnClickListener(listener);
		dialog.show();

	}

	@Override
	public final void onClick(View view) {
		try {
			int vid = view.getId();
			if (vid == R.id.btn_cut_video) {
				// API 33 and up asks only for READ_MEDIA_VIDEO; older versions ask for both
				// external storage permissions.
				String[] permissions = Build.VERSION.SDK_INT >= 33 ? new String[] { Manifest.permission.READ_MEDIA_VIDEO }
						: new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
				boolean permissionsGranted = PermissionUtils.hasPermissions(activity, permissions);
				int mediaType = 2;
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				// The picker gets all its settings from this bundle: media types, a single
				// selection, and the activity classes to use; CLASS_NAME_3 is set whether or not
				// permission is held.
				bundle.putInt("MEDIA_TYPES", mediaType);
				bundle.putInt("MAX_COUNT", 1);
				bundle.putSerializable("FINISH_ACTIVITY", Boolean.TRUE);
				bundle.putSerializable("CLASS_NAME_3", CustomOptionPickerActivity.class);
				if (permissionsGranted) {
					bundle.putSerializable("CLASS_NAME_1", CutVideoActivity.class);
					bundle.putSerializable("CLASS_NAME_2", CutVideoActivity.class);
					intent.setClass(activity, CustomMediaPickerActivity.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} else {
					boolean firstRequest;
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					// Example: on the first tap the flag is absent, so permission is requested;
					// after that, permission is requested again only when the rationale check is
					// true, and otherwise PermissionDeniedHandler takes over.
					firstRequest = !sp.contains("firstRequestPermission")
							|| PermissionUtils.shouldShowRationale(activity, permissions);
					if (firstRequest) {
						// Request permission; once asked, only the system's rationale lets it ask again
						StringBuilder asked = new StringBuilder("p");
						for (String permission : permissions) {
							asked.append(permission);
						}
						sp.edit().putBoolean("firstRequestPermission", true).putInt(FormatUtil.toKey(asked.toString()), 1).apply();
						// Request code 9009 identifies this request in the activity's permission
						// result callback.
						ActivityCompat.requestPermissions(activity, permissions, 9009);
					} else {
						PermissionDeniedHandler.handle(activity);
					}
				}
			} else if (vid == R.id.btn_video2mp3) {
				String appPkg = AdConfig.getString(activity, "PROMO_PKG", "");
				// An empty PROMO_PKG makes a click on the promo button do nothing.
				if (!FormatUtil.isEmpty(appPkg)) {
					if (IntentUtil.isInstalled(activity, appPkg)) {
						// Open the promo app
						Context context = activity;
						String from;
						String to;
						boolean containsString;
						Intent intent;
						// The launch is skipped when FormatUtil matches the promo package against
						// this app's package, and also when the package has no launch intent.
						if (context != null) {
							from = appPkg;
							to = context.getPackageName();
							containsString = FormatUtil.matches(from, to);
							if (!containsString) {
								intent = context.getPackageManager().getLaunchIntentForPackage(appPkg);
								if (intent != null) {
									// NEW_TASK together with CLEAR_TASK starts the promo app in a
									// fresh task and clears any of its activities that were
									// already running.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									context.startActivity(intent);
								}
							}
						}
					} else {
						showPromoDialog(appPkg);
					}
				}
			}
		} catch (Throwable t) {
		}
	}

	@Override
	public final void showItems(ArrayList<Object> items) {
		super.showItems(items);
		LayoutInflater inflater = LayoutInflater.from(activity);

		// Inflated with attachToRoot false and added at the end, after super.showItems has removed
		// the spinner.
		View rootView = inflater.inflate(R.layout.layout_editor_view, this, false);
		adLayout = (FrameAdLayout) rootView.findViewById(R.id.parent_ad_view);

		View video2mp3View = rootView.findViewById(R.id.video2mp3_view);

		rootView.findViewById(R.id.btn_cut_video).setOnClickListener(this);
		TextView videoToMp3Btn = (TextView) rootView.findViewById(R.id.btn_video2mp3);
		videoToMp3Btn.setOnClickListener(this);

		// PROMO_TIME is read as a string and parsed with 0 as the fallback, so a missing value
		// gives a lastCheck of 0.
		String appPromoLastCheckTime = PrefsReader.getString(activity, "PROMO_TIME", "");
		long lastCheck = EventBusHelper.parseLong(appPromoLastCheckTime, 0L);
		String appPkg = AdConfig.getString(activity, "PROMO_PKG", "");
		String appTitle = AdConfig.getString(activity, "PROMO_TITLE", "");

		// update title
		if (!FormatUtil.isEmpty(appTitle)) {
			videoToMp3Btn.setText(FormatUtil.toDisplayText(appTitle));
		}
		long[] lastInstallUpdate = IntentUtil.getInstallTimes(activity, activity.getPackageName());
		// Show video to mp3 button
		video2mp3View.setVisibility(lastInstallUpdate[0] > lastCheck || FormatUtil.isEmpty(appPkg) ? View.GONE : View.VISIBLE);

		setGravity(Gravity.TOP);
		addView(rootView);
	}

	@Override
	public final ArrayList<Object> loadItems() {
		// The single placeholder object is never read; showItems builds the same layout whatever
		// the list holds.
		ArrayList<Object> items = new ArrayList<>(1);
		items.add(new Object());
		return items;
	}
}
