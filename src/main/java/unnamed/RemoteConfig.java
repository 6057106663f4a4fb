package unnamed;

/**
 * The parsed remote config: the update record, the promo shown at start and the promo shown on exit.
 */
public final class RemoteConfig {
    public UpdateInfo updateInfo;
    public PromoInfo promo;
    public PromoInfo exitPromo;
}
