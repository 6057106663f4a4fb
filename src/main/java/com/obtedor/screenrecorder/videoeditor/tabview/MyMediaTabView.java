/*
 * Adds media-list behavior on top of AbstractTabView: a ScreenshotDatabase instance, helpers that
 * decide empty-state visibility, a tappable empty/error layout, and sharing of one or many files
 * through the system chooser. Both share methods turn paths into FileProvider content URIs on API
 * 24 and up, fall back to file URIs, and grant read and write access to the receiving app.
 */
package com.obtedor.screenrecorder.videoeditor.tabview;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.FileProvider;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ScreenshotDatabase;
import unnamed.ToastUtil;
import unnamed.IntentUtil;
import unnamed.ItemList;
import unnamed.PlaceholderItem;

public abstract class MyMediaTabView<T> extends AbstractTabView<T> {

	public ScreenshotDatabase manager;

	public List<Uri> selectedUris;

	public MyMediaTabView(MainActivity activity) {
		super(activity);
		manager = ScreenshotDatabase.getInstance(activity);
	}

	/**
	 * Returns VISIBLE for the empty state, meaning an empty list or one holding only a
	 * PlaceholderItem; for example, [PlaceholderItem] gives VISIBLE, while a single real item or
	 * null gives GONE.
	 */
	public static int visibilityOf(ItemList array) {
		if (array == null) {
			return View.GONE;
		}
		int count = array.size();
		if (count == 0) {
			return View.VISIBLE;
		}
		if (count == 1) {
			Object first = array.get(0);
			if (first instanceof PlaceholderItem) {
				return View.VISIBLE;
			}
		}
		return View.GONE;
	}

	/**
	 * Applies the same rule as visibilityOf to a plain ArrayList.
	 */
	public static int visibilityOfList(ArrayList list) {
		if (list == null) {
			return View.GONE;
		}
		int count = list.size();
		if (count == 0) {
			return View.VISIBLE;
		}
		if (count == 1) {
			Object first = list.get(0);
			if (first instanceof PlaceholderItem) {
				return View.VISIBLE;
			}
		}
		return View.GONE;
	}

	/**
	 * An empty hook that subclasses may override.
	 */
	public void onDataChanged() {
	}

	@Override
	public final void showErrorView() {
		removeAllViews();
		View rootView = null;
		// The layout is chosen by simple class name: a subclass named MyVideoTabView gets the
		// video empty layout and every other subclass gets the screenshot one, so renaming that
		// class changes which layout it shows.
		if (getClass().getSimpleName().equals("MyVideoTabView")) {
			rootView = activity.getLayoutInflater().inflate(R.layout.simple_video_no_item, this, false);
		} else {
			rootView = activity.getLayoutInflater().inflate(R.layout.simple_screenshot_no_item, this, false);
		}

		// Tapping anywhere on the empty layout starts a reload.
		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reload();
			}
		});
		setGravity(Gravity.CENTER);
		addView(rootView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public final void shareFile(String path, String type) {
		File file = new File(path);
		Uri uri = null;
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(type);
			if (Build.VERSION.SDK_INT >= 24) {
				try {
					// getUriForFile throws for files outside the provider's configured paths; a
					// plain file URI is used in that case.
					uri = FileProvider.getUriForFile(activity,
							"com.obtedor.screenrecorder.videoeditor.provider", file);
				} catch (Throwable t) {
					uri = Uri.fromFile(file);
				}
			} else {
				uri = Uri.fromFile(file);
			}
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_TEXT, IntentUtil.getAppUrl("com.obtedor.screenrecorder.videoeditor"));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.text_share_via)));
		} catch (Throwable t) {
			// Any failure while building or starting the share shows an error toast instead of
			// propagating.
			ToastUtil.show(activity, R.string.toast_error);
		}
	}

	public final void shareFiles(String type, ArrayList paths) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		Uri uri = null;
		// Null paths and files that don't exist are skipped, so uris can be shorter than paths or
		// even empty.
		for (String path : (ArrayList<String>) paths) {
			if (path == null) {
				continue;
			}
			File file = new File(path);
			if (!file.exists()) {
				continue;
			}
			if (Build.VERSION.SDK_INT >= 24) {
				try {
					uri = FileProvider.getUriForFile(activity,
							"com.obtedor.screenrecorder.videoeditor.provider", file);
				} catch (Throwable t) {
					uri = Uri.fromFile(file);
				}
			} else {
				uri = Uri.fromFile(file);
			}
			uris.add(uri);
		}

		// Unlike shareFile, nothing here is caught, so an exception from startActivity reaches the
		// caller.
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType(type);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		intent.putExtra(Intent.EXTRA_TEXT, IntentUtil.getAppUrl("com.obtedor.screenrecorder.videoeditor"));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.text_share_via)));
	}
}
