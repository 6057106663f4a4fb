/*
 * Ad result callback that, for any ad type, opens SimplePhotoActivity with the screenshot path
 * list and the tapped index.
 */
package unnamed;

import android.content.Intent;

import com.obtedor.screenrecorder.videoeditor.activity.SimplePhotoActivity;
import com.obtedor.screenrecorder.videoeditor.tabview.MyScreenshotTabView;

import java.util.ArrayList;

/**
 * Opens the tapped screenshot in the full-screen viewer once the interstitial (if any) is closed.
 */
public final class OpenScreenshotCallback extends ResultCallback {
    public final MyScreenshotTabView tab;
    public final int index;
    public final ArrayList<String> paths;

    public OpenScreenshotCallback(MyScreenshotTabView tab, int index, ArrayList<String> paths) {
        this.tab = tab;
        this.index = index;
        this.paths = paths;
    }

    @Override
    public void onResult(AdType adType) {
        // Any failure to start the viewer is swallowed so the ad callback never throws.
        try {
            Intent intent = new Intent(tab.activity, SimplePhotoActivity.class);
            // The full list and the index travel under these extra keys, which the viewer must
            // read by the same names.
            intent.putStringArrayListExtra("extra_data_result", paths);
            intent.putExtra("extra_index", index);
            tab.activity.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }
}
