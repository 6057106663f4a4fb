/*
 * Dialog button listener that passes the activity's linkUrl to its openUrl, whichever button index
 * arrives.
 */
package unnamed;

import android.content.DialogInterface;

import com.obtedor.screenrecorder.videoeditor.activity.MainActivity;

/**
 * OK of the store dialog: opens its link.
 */
public final class OpenStoreListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public OpenStoreListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.openUrl(activity.linkUrl);
    }
}
