/*
 * Task that FrameAdLayout posts to run cleanupChildren later, swallowing any error it throws.
 */
package androidx.appsupport.madnetwork.widget;

public final class ChildCleanupRunnable implements Runnable {

	public final FrameAdLayout adLayout;

	public ChildCleanupRunnable(FrameAdLayout adLayout) {
		this.adLayout = adLayout;
	}

	@Override
	public final void run() {
		try {
			adLayout.cleanupChildren();
		} catch (Throwable t) { /* IGNORE */}
	}
}
