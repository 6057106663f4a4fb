package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/** Loads a native-banner ad (in-house type 2 as fallback) into a container. */
public final class ConfigLoader extends AdLoader {
    public ConfigLoader(Context context, List<AdType> order, ViewGroup container) {
        super(context, order, container, 2);
    }
}
