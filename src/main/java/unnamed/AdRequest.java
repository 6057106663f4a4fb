package unnamed;

/** A banner/native request: the caller's listener and callback. */
public final class AdRequest {
    public final Builder builder;

    public AdRequest(Builder builder) {
        this.builder = builder;
    }

    public static final class Builder {
        public AdListener listener;
        public AdCallback callback;
    }
}
