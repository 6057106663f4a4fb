package unnamed;

/** One media file of the picker: its store id, date (or duration), size in bytes and path. */
public class MediaItem {
    public long id, time, size;
    public String path;

    public MediaItem() {
    }

    public MediaItem(long id, long time, long size, String path) {
        this.id = id;
        this.time = time;
        this.size = size;
        this.path = path;
    }
}
