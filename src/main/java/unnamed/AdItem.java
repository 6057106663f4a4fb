package unnamed;

/**
 * An ad row among the screenshots: a ScreenshotItem without a file, spanning the whole grid row.
 */
public class AdItem extends ScreenshotItem {
    public AdItem() {
        super(null, null, 0L, 0L);
    }
}
