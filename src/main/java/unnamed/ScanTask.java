/*
 * Loads the screenshot list off the UI thread, then posts the outcome to the tab's UI thread. A
 * failed load shows the error view. A successful load replaces the shown items and keeps
 * multi-select mode as it was. The tab's scanning flag, guarded by its lock, is cleared in every
 * outcome, so a later refresh can start.
 */
package unnamed;

import com.obtedor.screenrecorder.videoeditor.tabview.MyScreenshotTabView;

import java.util.ArrayList;

/**
 * Pull-to-refresh of the screenshot tab: loads the list off the UI thread, rebuilds the tab on it,
 * and lets the next refresh start.
 */
public final class ScanTask implements Runnable {
    public final MyScreenshotTabView tab;

    public ScanTask(MyScreenshotTabView tab) {
        this.tab = tab;
    }

    @Override
    public void run() {
        // A load that throws leaves items null, and the UI step treats null as an error.
        ArrayList<ScreenshotItem> items = null;
        try {
            items = tab.loadItems();
        } catch (Throwable ignored) {
        }
        // Copied into a final local so the posted Runnable can capture it.
        final ArrayList<ScreenshotItem> result = items;
        tab.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tab.swipeLayout != null) {
                        tab.swipeLayout.setRefreshing(false);
                    }
                    if (!tab.activity.isFinishing()) {
                        if (result == null) {
                            tab.showErrorView();
                        } else {
                            // Read before showItems, so the earlier mode can be restored after the
                            // items are replaced.
                            boolean multiCheck = tab.adapter != null && tab.adapter.multiCheck;
                            tab.showItems(result);
                            tab.setShowMultiCheck(multiCheck);
                        }
                    }
                } catch (Throwable ignored) {
                } finally {
                    // Cleared in finally, so a throwing UI step or a finishing activity still lets
                    // the next refresh start.
                    synchronized (tab.lock) {
                        tab.scanning = false;
                    }
                }
            }
        });
    }
}
