/*
 * Sets a static flag once the Mobile Ads SDK reports that it has finished initialising; the status
 * is not inspected.
 */
package unnamed;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class InitListener implements OnInitializationCompleteListener {
    /**
     * Once set, it is never reset here for the rest of the process.
     */
    public static boolean initialized;

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        initialized = true;
    }
}
