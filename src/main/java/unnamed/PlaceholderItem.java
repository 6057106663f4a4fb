package unnamed;

/** Marks a list entry that stands in for content; a list holding only one counts as empty. */
public class PlaceholderItem {
}
