package unnamed;

import java.io.File;
import java.util.Comparator;

/** Orders files newest first by last-modified time. */
public final class DateComparator implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
