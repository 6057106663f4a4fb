/*
 * Passes the external video collection and its duration column to the shared media loader, with 2
 * as the third argument.
 */
package unnamed;

import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

public class VideoLoader extends MediaLoader {
    public VideoLoader(FragmentActivity activity, LoaderManager loaderManager) {
        super(activity, loaderManager, 2, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DURATION);
    }
}
