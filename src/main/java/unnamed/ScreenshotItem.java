package unnamed;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A screenshot file of the screenshot tab; id is its MediaStore id (API 30+).
 */
public class ScreenshotItem {
    public final String path;
    public final String name;
    public final long size;
    public final long lastModified;
    public long id;

    public ScreenshotItem(String path, String name, long size, long lastModified) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
    }

    public Uri uri() {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }
}
