package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/** Loads a banner ad (in-house type 1 as fallback) into a container. */
public final class BannerLoader extends AdLoader {
    public BannerLoader(Context context, List<AdType> order, ViewGroup container) {
        super(context, order, container, 1);
    }
}
