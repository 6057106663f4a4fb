/*
 * A FrameLayout base, generic in T, built with a null context; getActivity always returns null.
 */
package androidx.appsupport.internal.widget;

import android.app.Activity;
import android.widget.FrameLayout;

public abstract class AbstractTabView<T> extends FrameLayout {
	protected AbstractTabView() {
		super(null);
	}

	public Activity getActivity() {
		return null;
	}
}
