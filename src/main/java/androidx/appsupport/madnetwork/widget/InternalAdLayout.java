/*
 * Plain FrameLayout used as a type marker: FrameAdLayout creates two of these as its template and
 * monetize containers, and its cleanupChildren keeps only children of this type.
 */
package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class InternalAdLayout extends FrameLayout {

	public InternalAdLayout(Context context) {
		super(context);
	}

	public InternalAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InternalAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public InternalAdLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
}
