package unnamed;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A recorded video of the video tab; id is its MediaStore id (API 30+).
 */
public class VideoItem {
    public final String path;
    public final String name;
    public final long size;
    public final long lastModified;
    public long id;

    public VideoItem(String path, String name, long size, long lastModified) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
    }

    public Uri uri() {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }
}
