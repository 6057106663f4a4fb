package unnamed;

/** Options of AdActivity.loadAdIntoLayout(FrameAdLayout, AdLoadArgs, AdCallback): preload shows an in-house ad from cache first. */
public final class AdLoadArgs {
    public boolean preload;
}
