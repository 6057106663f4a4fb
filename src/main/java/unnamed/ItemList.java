package unnamed;

/** A list of items whose emptiness a media tab shows (an adapter over its items). */
public interface ItemList {
    int size();

    Object get(int index);
}
