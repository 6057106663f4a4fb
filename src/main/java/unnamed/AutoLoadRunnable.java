package unnamed;

import android.content.Context;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.recycler.AdRecyclerView;

import java.util.ArrayList;

/**
 * Fills an ad strip: off the main thread it loads the in-house list, keeps the ads of other apps (named by package) whose icon caches,
 * then hands them to the strip and starts its rotation.
 */
public final class AutoLoadRunnable implements Runnable {
    public final AdRecyclerView view;

    public AutoLoadRunnable(AdRecyclerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        final Context context = view.getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<NativeMAdDetails> ads = new ArrayList<>();
                try {
                    final String key = FormatUtil.encode(AdEndpoints.KEY_PREFIX + AppConstants.KEY_SEPARATOR + 1003);
                    for (NativeMAdDetails item : new AdListLoader(context, key).load(AdEndpoints.getUrl(context, 1003), false)) {
                        if (item != null && !FormatUtil.isEmpty(item.packageName) && !FormatUtil.areEqual(context.getPackageName(), item.packageName) && AdUtils.cacheFile(context, item.icon)) ads.add(item);
                    }
                } catch (Exception ignored) {
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.ads = ads;
                        view.startAdRotation();
                    }
                });
            }
        }).start();
    }
}
