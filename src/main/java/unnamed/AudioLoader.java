/*
 * Lists audio through MediaLoader, using the external audio collection and its duration column.
 */
package unnamed;

import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

public class AudioLoader extends MediaLoader {
    public AudioLoader(FragmentActivity activity, LoaderManager loaderManager) {
        super(activity, loaderManager, 3, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DURATION);
    }
}
