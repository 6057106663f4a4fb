package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/** Loads a native ad (in-house type 3 as fallback) into a container. */
public final class ListenerLoader extends AdLoader {
    public ListenerLoader(Context context, List<AdType> order, ViewGroup container) {
        super(context, order, container, 3);
    }
}
