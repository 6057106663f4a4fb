/*
 * Holds two InternalAdLayout containers, with any XML-declared children sitting above them until
 * removed. A listener on both containers reacts to each added ad view: it cancels the pending
 * timeout and removes every direct child that is not an InternalAdLayout. When more than one ad
 * view is present and the template holds one, it also empties the template and releases its video
 * player. setShimmerTimeout posts the same removal so stray children go even if no ad arrives. The
 * shared lock serializes removal and template clearing, and cleanedUp stops further removal once
 * only the two containers remain.
 */
package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Small layout which creates monetize and template layers.
 * Please see {@link #getMonetizeView()}, {@link #getTemplateView()}
 *
 * - {@link #getTemplateView()} is the first layer and {@link #getMonetizeView()} is the second layer.
 * - This layout removes the template view's child when more than one ad child is present.
 */
public class FrameAdLayout extends FrameLayout {

	public static final int DEFAULT_FLAG = 0;

	/**
	 * Guards cleanupChildren and the template clearing in the listener.
	 */
	public final Object lock;
	public final Runnable cleanupTask;
	public final OnHierarchyChangeListener hierarchyListener;

	/**
	 * True only while a delayed cleanup is pending; an added ad view or a new timeout clears it.
	 */
	public boolean shimmerScheduled;
	/**
	 * Once true it is never reset here, so children added directly to this layout later are not
	 * removed.
	 */
	public boolean cleanedUp;

	public InternalAdLayout monetizeLayout, templateLayout;

	public FrameAdLayout(Context context) {
		this(context, null);
	}

	public FrameAdLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FrameAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		lock = new Object();
		cleanupTask = new ChildCleanupRunnable(this);
		// Attached to both containers, so it fires on children added to either of them, not on
		// children of this layout itself.
		hierarchyListener = new OnHierarchyChangeListener(){

			@Override
			public final void onChildViewAdded(View parent, View child) {
				if (shimmerScheduled) { // A shimmer timeout is pending
					try {
						removeCallbacks(cleanupTask);
						shimmerScheduled = false;
					} catch (Throwable t) { /* IGNORE */}
				}
				final ViewGroup template = templateLayout;
				final ViewGroup monetize = monetizeLayout;
				if (template != null && monetize != null) {
					try {
						final int vcc = template.getChildCount() + monetize.getChildCount();
						if (vcc > 0) cleanupChildren(); // Start cleaning after a child is added
					} catch (Throwable t) { /* IGNORE */}
					synchronized (lock) {
						try {
							final int tcc = templateLayout.getChildCount();
							final int mcc = monetizeLayout.getChildCount();
							// E.g. template 1 plus monetize 1 gives 2, so the template is emptied;
							// template 1 with monetize 0 stays, while template 2 alone is also
							// emptied.
							if (tcc > 0 && tcc + mcc > 1) { // There is more than one child, remove the template layout's child
								// Kept before removal so its player can still be reached
								// afterwards.
								final View templateChild = templateLayout.getChildAt(/*index: */0);
								templateLayout.removeAllViews();
								if (templateChild instanceof NativeAdView) {
									final MediaView media = ((NativeAdView) templateChild).mediaView;
									if (media != null && media.player != null) {
										try {
											// When the template is attached, removing it runs
											// MediaView.onDetachedFromWindow, which releases the
											// player unless adRecycler is set; this release also
											// covers recycled views.
											media.player.release();
										} catch (Throwable t) { /* IGNORE */}
										media.player = null;
									}
								}
							}
						} catch (Throwable t) { /* IGNORE */}
					}
				}
			}

			@Override
			public final void onChildViewRemoved(View parent, View child) { /* IGNORE */ }
		};
		initLayouts(context);
	}

	/**
	 * Builds the same listener as the three-argument constructor; lock, cleanupTask and
	 * hierarchyListener must all be set before initLayouts attaches the listener.
	 */
	public FrameAdLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		lock = new Object();
		cleanupTask = new ChildCleanupRunnable(this);
		hierarchyListener = new OnHierarchyChangeListener(){

			@Override
			public final void onChildViewAdded(View parent, View child) {
				if (shimmerScheduled) { // A shimmer timeout is pending
					try {
						removeCallbacks(cleanupTask);
						shimmerScheduled = false;
					} catch (Throwable t) { /* IGNORE */}
				}

				final ViewGroup template = templateLayout;
				final ViewGroup monetize = monetizeLayout;
				if (template != null && monetize != null) {
					try {
						final int vcc = template.getChildCount() + monetize.getChildCount();
						if (vcc > 0) cleanupChildren(); // Start cleaning after a child is added
					} catch (Throwable t) { /* IGNORE */}
					synchronized (lock) {
						try {
							final int tcc = templateLayout.getChildCount();
							final int mcc = monetizeLayout.getChildCount();
							if (tcc > 0 && tcc + mcc > 1) { // There is more than one child, remove the template layout's child
								final View templateChild = templateLayout.getChildAt(/*index: */0);
								templateLayout.removeAllViews();
								if (templateChild instanceof NativeAdView) {
									final MediaView media = ((NativeAdView) templateChild).mediaView;
									if (media != null && media.player != null) {
										try {
											media.player.release();
										} catch (Throwable t) { /* IGNORE */}
										media.player = null;
									}
								}
							}
						} catch (Throwable t) { /* IGNORE */}
					}
				}
			}

			@Override
			public final void onChildViewRemoved(View parent, View child) { /* IGNORE */ }
		};
		initLayouts(context);
	}

	/**
	 * The template is added first so it draws beneath monetize; both get the listener before any
	 * ad view can be added to them.
	 */
	public final void initLayouts(Context context) {
		monetizeLayout = new InternalAdLayout(context);
		final FrameLayout.LayoutParams monetizeLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		monetizeLayoutParams.gravity = Gravity.CENTER;
		monetizeLayout.setLayoutParams(monetizeLayoutParams);
		templateLayout = new InternalAdLayout(context);
		final FrameLayout.LayoutParams templateLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		templateLayoutParams.gravity = Gravity.CENTER;
		templateLayout.setLayoutParams(templateLayoutParams);
		monetizeLayout.setOnHierarchyChangeListener(hierarchyListener);
		templateLayout.setOnHierarchyChangeListener(hierarchyListener);
		addView(templateLayout);
		addView(monetizeLayout);
	}

	/**
	 * Remove all children other than the internal layouts
	 */
	public final void cleanupChildren() {
		// Children are collected first and removed afterwards, so removals do not shift the
		// indices the loop reads.
		synchronized (lock) {
			final int cc = getChildCount();
			if (!cleanedUp && cc > 0) {
				final List<View> others = new ArrayList<>();
				for (int i = 0; i < cc; i++) {
					try {
						final View child = getChildAt(i);
						boolean internal = false;
						if (child != null) {
							if (child instanceof InternalAdLayout) {
								internal = true;
							}
							if (!internal) others.add(child);
						}
					} catch (Throwable t) { /* IGNORE */}
				}
				for (View view : others) {
					try {
						removeView(view);
					} catch (Throwable t) {
						try {
							// A child that cannot be removed is hidden instead.
							view.setVisibility(View.GONE);
						} catch (Throwable tt) { /* IGNORE */}
					}
				}
				others.clear();
				// E.g. two containers plus one other child: removing it leaves 2 and ends cleanup;
				// a child only hidden keeps the count at 3, so a later call retries.
				cleanedUp = getChildCount() == 2;
			}
		}
	}

	public ViewGroup getMonetizeView() {
		return monetizeLayout;
	}

	public ViewGroup getTemplateView() {
		return templateLayout;
	}

	public void setDefaultShimmerTimeout() {
		// 15,000 ms, i.e. 15 seconds.
		setShimmerTimeout(15_000L);
	}

	/**
	 * Replaces any pending cleanup; a positive delay schedules it and marks shimmerScheduled,
	 * while 0 or a negative delay posts it for the next message-loop pass without marking.
	 */
	public void setShimmerTimeout(long shimmerTimeout) {
		try {
			removeCallbacks(cleanupTask);
			shimmerScheduled = false;
		} catch (Throwable t) { /* IGNORE */}
		if (shimmerTimeout > 0) {
			shimmerScheduled = true;
			postDelayed(cleanupTask, shimmerTimeout);
		} else {
			post(cleanupTask);
		}
	}
}
