package unnamed;

/**
 * Indexes into StorageDirs.dirNames.
 */
public final class StorageConstants {
    public static final int RECORD_FOLDER = 0;
    public static final int SCREENSHOT_DIR = 1;
    /** The folder new recordings go to; its parent is the save location shown in the settings. */
    public static final int defaultDir = RECORD_FOLDER;
}
