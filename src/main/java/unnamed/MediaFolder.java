package unnamed;

import java.util.ArrayList;

/** A MediaStore bucket (or the "all" folder) and its items, newest first. */
public class MediaFolder {
    public final ArrayList<MediaItem> items = new ArrayList<>();
    public String name;

    public MediaFolder(String name) {
        this.name = name;
    }

    public void insertItem(int index, MediaItem item) {
        items.add(index, item);
    }
}
