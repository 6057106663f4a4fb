package unnamed;

public final class ListenerUtil {
    /** A request with a listener leaves the container to that listener. */
    public static boolean isValid(AdListener listener) {
        return listener != null;
    }
}
