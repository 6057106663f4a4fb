/*
 * Base FrameLayout for a tab whose content loads off the main thread. executeLoadData posts
 * load(), which shows a centred ProgressBar, runs the subclass's loadData on a new thread named
 * threadName, and posts the result back to the view's queue. There, if the activity is still
 * alive, a null or empty list goes to onLoadDataError and any other list goes to
 * onLoadDataSuccess. The base versions of both clear the container, which removes the spinner.
 */
package androidx.appcompat.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

import unnamed.AdConfig;

public abstract class AbstractTabView<T> extends FrameLayout {
	/**
	 * Name given to the background loading thread.
	 */
	private final static String threadName;

	// decode the obfuscated thread name
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		if (length <= 1 || length > index) {
			do {
				int next = index;
				while (true) {
					char ch = chars[index];
					int keyIndex = next % 7;
					chars[index] = (char) (ch ^ (keyIndex != 0
							? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 79 : 65 : 52 : 114 : 123 : 20 : 115));
					next++;
					if (length != 0) {
						break;
					}
					index = length;
				}
				index = next;
			} while (length > index);
		}
		threadName = new String(chars).intern();
	}

	public final Activity activity;
	public AbstractTabView(Activity activity) {
		super(activity);
		this.activity = activity;
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public abstract ArrayList<T> loadData();

	public void onLoadDataSuccess(ArrayList<T> pkg) {
		removeAllViews();
	}

	public void onLoadDataError() {
		removeAllViews();
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Posting defers the load until the view's queue runs it. The activity check then skips the
	 * load if the activity is no longer alive.
	 */
	public void executeLoadData() {
		post(new Runnable() {
			@Override
			public void run() {
				if(AdConfig.isActivityAlive(activity)) {
					load();
				}
			}
		});
	}

	private void load() {
		removeAllViews();

		addWrapCenterView(new ProgressBar(activity));

		new Thread(new Runnable() {
			ArrayList<T> pkg = null;
			@Override
			public void run() {
				try {
					// Any Throwable from loadData leaves pkg null, and the callback treats that
					// like an empty result.
					pkg = loadData();
				} catch (Throwable e) {}

				post(new Runnable() {
					@Override
					public void run() {
						// If onLoadDataError itself throws and ViewUtil.mode is non-zero, control
						// falls through to onLoadDataSuccess with the null or empty list.
						int isErrorFix = ViewUtil.mode;
						if(AdConfig.isActivityAlive(activity)) {
							if(pkg == null || pkg.isEmpty()) {
								try {
									onLoadDataError();
									return;
								} catch (Throwable e) {
									if(isErrorFix == 0) {
										return;
									}
								}
							}
							// If the success handler throws, the error handler runs instead. An
							// exception from that second call is not caught here.
							try {
								onLoadDataSuccess(pkg);
							} catch (Throwable e) {
								onLoadDataError();
							}
						}
					}
				});
			}
		}, threadName).start();
	}

	/**
	 * When params is null, the child gets the container's default layout params.
	 */
	public void addCenterView(View child, FrameLayout.LayoutParams params) {
		int defaultFix = ViewUtil.mode;
		if(params != null) {
			addView(child, params);
			if (defaultFix == 0) {
				return;
			}
		}

		addView(child);
	}

	/**
	 * Gravity.CENTER in FrameLayout params centres the wrap-sized child on both axes.
	 */
	public void addWrapCenterView(View child) {
		addView(child, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void addMatchCenterView(View child) {
		addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
