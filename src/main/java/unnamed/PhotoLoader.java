/*
 * Loads image entries from external media storage through the shared media loader, using loader id
 * 1 and the date-added column.
 */
package unnamed;

import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

public class PhotoLoader extends MediaLoader {
    public PhotoLoader(FragmentActivity activity, LoaderManager loaderManager) {
        super(activity, loaderManager, 1, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATE_ADDED);
    }
}
