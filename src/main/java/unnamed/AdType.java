package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Ad sources: ADM (Google Mobile Ads), MAD (the in-house network); NONE when nothing was shown, DEFAULT for an ad
 * handed on from a cache.
 */
public enum AdType {
    NONE, DEFAULT, ADM, MAD;

    public static List<AdType> defaultOrder() {
        return Arrays.asList(ADM, MAD);
    }
}
