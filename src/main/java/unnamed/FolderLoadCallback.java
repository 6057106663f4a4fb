/*
 * Callback that receives a list of MediaFolder groups once they are loaded.
 */
package unnamed;

import java.util.ArrayList;

public interface FolderLoadCallback {
    void onFoldersLoaded(ArrayList<MediaFolder> folders);
}
