package unnamed;

/** The request of AdActivity.loadAd(ViewGroup, AdRequestParams, AdCallback); it carries no option the app sets. */
public final class AdRequestParams {}
