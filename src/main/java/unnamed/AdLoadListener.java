package unnamed;

/** Marks a holder of an ad strip that an ad list load reports to. */
public interface AdLoadListener {
}
