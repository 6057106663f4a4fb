package unnamed;

import android.app.Activity;

import com.obtedor.screenrecorder.videoeditor.tabview.AbstractTabView;

import java.util.ArrayList;

/**
 * Runs a tab's loadItems off the UI thread, then hands the list (empty too: each tab shows its own
 * empty state) to showItems on the UI thread, or shows the error view when the load threw or gave
 * no list. Nothing is posted to a dead activity.
 */
public final class LoadItemsTask implements Runnable {
    public final AbstractTabView tab;

    public LoadItemsTask(AbstractTabView tab) {
        this.tab = tab;
    }

    @Override
    public void run() {
        ArrayList items = null;
        try {
            items = tab.loadItems();
        } catch (Throwable ignored) {
        }
        final ArrayList result = items;
        tab.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = tab.activity;
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (result == null) {
                    tab.showErrorView();
                    return;
                }
                try {
                    tab.showItems(result);
                } catch (Throwable t) {
                    tab.showErrorView();
                }
            }
        });
    }
}
