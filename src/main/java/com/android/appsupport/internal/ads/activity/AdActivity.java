package com.android.appsupport.internal.ads.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdCloseListener;
import com.android.appsupport.internal.ads.AdConfig;
import com.android.appsupport.internal.ads.AdLoadListener;
import com.android.appsupport.internal.ads.AdNetwork;
import com.android.appsupport.internal.ads.AdRequestListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AdChecks;
import unnamed.AdDisplay;
import unnamed.AdEventListener;
import unnamed.AdLifecycle;
import unnamed.AdPreferences;
import unnamed.AdRequest;
import unnamed.AdViewHelper;
import unnamed.AdWaitDialog;
import unnamed.ConnectivityChecker;
import unnamed.DefaultAdDisplay;

/**
 * Hosts one AdDisplay, created in onCreate through initAdDisplay, which subclasses override to
 * swap the display. Every public call that needs the display either closes the caller's callback
 * or shows an error on the view when adDisplay is null.
 */
public class AdActivity extends BaseAdActivity {

    protected AdDisplay adDisplay;

    /**
     * Keyed by the string of the view's hashCode, so binding the same view again replaces its
     * entry rather than adding one. The whole map is handed to the display on resume, pause and
     * destroy.
     */
    private final Map<String, ViewGroup> cachedViews = new ConcurrentHashMap<>();

    /**
     * A Handler built without a Looper binds to the thread that first initializes this class, and
     * every instance shares it.
     */
    protected static final Handler mainHandler = new Handler();

    protected AdLifecycle adLifecycle;

    private final boolean nativeEnabled = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that an overriding initAdDisplay can rely on the activity
        // being created.
        initAdDisplay();
    }

    protected void initAdDisplay() {
        adDisplay = new DefaultAdDisplay(this);
        adDisplay.initialize(true, null);
    }

    @Override
    protected void onResume() {
        if (adDisplay != null) {
            adDisplay.resume(nativeEnabled, cachedViews);
        }
        if (adLifecycle != null) {
            adLifecycle.resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adDisplay != null) {
            adDisplay.pause(nativeEnabled, cachedViews);
        }
        if (adLifecycle != null) {
            adLifecycle.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adDisplay != null) {
            adDisplay.destroy(nativeEnabled, cachedViews);
        }
        if (adLifecycle != null) {
            adLifecycle.destroy();
            // Cleared after destroy so any later lifecycle callback skips it.
            adLifecycle = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (adDisplay != null) {
            adDisplay.saveState(nativeEnabled, outState);
        }
        if (adLifecycle != null) {
            adLifecycle.saveState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (adDisplay != null) {
            adDisplay.restoreState(nativeEnabled, savedInstanceState);
        }
        if (adLifecycle != null) {
            adLifecycle.restoreState(savedInstanceState);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void stopAdDisplay() {
        if (adDisplay != null) {
            adDisplay.stop();
        }
    }

    /**
     * Stores the two load flags, never both false. For example, overrides returning false and
     * false are stored as true and false, the same as the defaults.
     */
    void storeLoadFlags() {
        boolean loadInitially = shouldLoadInitially();
        boolean loadLater = shouldLoadLater();

        // Ensure one of the flags is set
        if (!loadInitially && !loadLater) {
            loadInitially = true;
            loadLater = false;
        }

        AdPreferences.setLoadInitially(this, loadInitially);
        AdPreferences.setLoadLater(this, loadLater);
    }

    /**
     * A null view is ignored. Any failure while binding or caching is swallowed so the load or
     * show that follows still runs.
     */
    private void cacheViewAd(ViewGroup viewAd, AdRequest adRequest) {
        if (viewAd == null) {
            return;
        }
        try {
            AdViewHelper.bindRequest(viewAd, adRequest);
            cachedViews.put(String.valueOf(viewAd.hashCode()), viewAd);
        } catch (Throwable ignore) {
        }
    }

    protected boolean shouldLoadInitially() {
        return true;
    }

    protected boolean shouldLoadLater() {
        return false;
    }

    // -------------------------------------------- public api ---------------------------------------------------------------- //

    /**
     * Loads an ad into the ViewGroup with the given resource identifier.
     *
     * @param resId The resource identifier of the ViewGroup.
     */
    public void loadAdById(int resId) {
        loadAdWithListener(resId, null);
    }

    /**
     * Loads an ad into the ViewGroup with the given resource identifier.
     *
     * @param resId           The resource identifier of the ViewGroup.
     * @param adEventListener The listener for ad state
     */
    public void loadAdWithListener(int resId, AdEventListener adEventListener) {
        loadAdWithCallbacks(resId, adEventListener, null);
    }

    /**
     * Loads an ad into the ViewGroup with the given resource identifier.
     *
     * @param resId           The resource identifier of the ViewGroup.
     * @param adEventListener The listener for ad state
     * @param requestListener The listener for the ad request
     */
    public void loadAdWithCallbacks(int resId, AdEventListener adEventListener, AdRequestListener requestListener) {
        AdRequest adRequest = new AdRequest.AdRequestBuilder()
                .setListener(adEventListener)
                .setRequestListener(requestListener)
                .build();
        loadAdWithRequest(resId, adRequest);
    }

    /**
     * Loads an ad into the ViewGroup with the given resource identifier.
     *
     * @param resId     The resource identifier of the ViewGroup.
     * @param adRequest The object that sets up ad view.
     */
    public void loadAdWithRequest(int resId, AdRequest adRequest) {
        // The view for resId must be a ViewGroup or the cast throws. A missing id gives null,
        // which is passed on.
        View view = findViewById(resId);
        ViewGroup viewGroup = (ViewGroup) view;
        loadAdIntoGroupWithRequest(viewGroup, adRequest);
    }

    /**
     * Loads an ad into the given ViewGroup.
     *
     * @param viewGroup       The object of ViewGroup.
     * @param requestListener The listener for the ad request
     */
    public void loadAdIntoGroup(ViewGroup viewGroup, AdRequestListener requestListener) {
        loadAdIntoGroupWithListener(viewGroup, null, requestListener);
    }

    /**
     * Loads an ad into the given ViewGroup.
     *
     * @param viewGroup       The object of ViewGroup.
     * @param adEventListener The listener for ad state
     * @param requestListener The listener for the ad request
     */
    public void loadAdIntoGroupWithListener(ViewGroup viewGroup, AdEventListener adEventListener, AdRequestListener requestListener) {
        AdRequest adRequest = new AdRequest.AdRequestBuilder()
                .setListener(adEventListener)
                .setRequestListener(requestListener)
                .build();
        loadAdIntoGroupWithRequest(viewGroup, adRequest);
    }

    /**
     * Loads an ad into the given ViewGroup.
     *
     * @param viewGroup The object of ViewGroup.
     * @param adRequest The object that sets up ad view.
     */
    public void loadAdIntoGroupWithRequest(ViewGroup viewGroup, AdRequest adRequest) {
        // A null request is rejected first. With ads disabled, an error is shown on the view and
        // nothing is cached. Otherwise the view is cached before the display is asked to load.
        AdChecks.require(adRequest, "adRequest must not be null");
        if (AdPreferences.isAdsDisabled(this)) {
            reportDisplayError(viewGroup, adRequest);
            return;
        }
        cacheViewAd(viewGroup, adRequest);
        if (adDisplay != null) {
            adDisplay.load(viewGroup, adRequest);
        } else {
            reportInvalidRequest(viewGroup, adRequest);
        }
    }

    /**
     * Shows an ad in the given ViewGroup.
     *
     * @param viewGroup       The object of ViewGroup.
     * @param adEventListener The listener for ad state
     * @param requestListener The listener for the ad request
     */
    public void showAdInGroupWithListener(ViewGroup viewGroup, AdEventListener adEventListener, AdRequestListener requestListener) {
        AdRequest adRequest = new AdRequest.AdRequestBuilder()
                .setListener(adEventListener)
                .setRequestListener(requestListener)
                .build();
        showAdInGroupWithRequest(viewGroup, adRequest);
    }

    /**
     * Shows an ad in the given ViewGroup.
     *
     * @param viewGroup The object of ViewGroup.
     * @param adRequest The object that sets up ad view.
     */
    public void showAdInGroupWithRequest(ViewGroup viewGroup, AdRequest adRequest) {
        // Same order as loading: reject a null request, show an error when ads are disabled, then
        // cache the view and hand it to the display.
        AdChecks.require(adRequest, "adRequest must not be null");
        if (AdPreferences.isAdsDisabled(this)) {
            reportDisplayError(viewGroup, adRequest);
            return;
        }
        cacheViewAd(viewGroup, adRequest);
        if (adDisplay != null) {
            adDisplay.show(viewGroup, adRequest);
        } else {
            reportInvalidRequest(viewGroup, adRequest);
        }
    }

    /**
     * Refreshes the ad in the given ViewGroup.
     *
     * @param viewGroup       The object of ViewGroup.
     * @param requestListener The listener for the ad request
     */
    public void showAdInGroup(ViewGroup viewGroup, AdRequestListener requestListener) {
        refreshAdInGroupWithListener(viewGroup, null, requestListener);
    }

    /**
     * Refreshes the ad in the given ViewGroup.
     *
     * @param viewGroup       The object of ViewGroup.
     * @param adEventListener The listener for ad state
     * @param requestListener The listener for the ad request
     */
    public void refreshAdInGroupWithListener(ViewGroup viewGroup, AdEventListener adEventListener, AdRequestListener requestListener) {
        AdRequest request = new AdRequest.AdRequestBuilder()
                .setListener(adEventListener)
                .setRequestListener(requestListener)
                .build();
        refreshAdInGroupWithRequest(viewGroup, request);
    }

    /**
     * Refreshes the ad in the given ViewGroup.
     *
     * @param viewGroup The object of ViewGroup.
     * @param adRequest The object that sets up ad view.
     */
    public void refreshAdInGroupWithRequest(ViewGroup viewGroup, AdRequest adRequest) {
        // Same order as loading and showing, ending in a refresh on the display.
        AdChecks.require(adRequest, "adRequest must not be null");
        if (AdPreferences.isAdsDisabled(this)) {
            reportDisplayError(viewGroup, adRequest);
            return;
        }
        cacheViewAd(viewGroup, adRequest);
        if (adDisplay != null) {
            adDisplay.refresh(viewGroup, adRequest);
        } else {
            reportInvalidRequest(viewGroup, adRequest);
        }
    }

    private void reportInvalidRequest(ViewGroup viewGroup, AdRequest adRequest) {
        showGroupError(viewGroup, adRequest, "AdActivity => invalid ad request.");
    }

    private void reportDisplayError(ViewGroup viewGroup, AdRequest adRequest) {
        showGroupError(viewGroup, adRequest, "AdActivity => adDisplay must not be null. The Ad will be display if you set it");
    }

    /**
     * Nothing is shown when there is no request to take the params from.
     */
    private void showGroupError(ViewGroup viewGroup, AdRequest adRequest, String message) {
        if (adRequest != null) {
            AdViewHelper.showError(viewGroup, adRequest.getParams(), message);
        }
    }

    /**
     * Checks whether the ad display can show an ad for the given values.
     */
    public boolean canShowAd(int priority, int minVersion) {
        // False whenever there is no display.
        return adDisplay != null && adDisplay.canShow(priority, minVersion);
    }

    /**
     * Checks whether an ad is ready to show for the given value.
     */
    public boolean isAdReady(int priority) {
        return adDisplay != null && adDisplay.isReady(priority);
    }

    /**
     * Shows an ad if possible and finishes the activity afterwards.
     */
    public void finishAfterAd(int priority) {
        // The activity finishes only once the ad flow reports closed. Without a display that
        // happens at once.
        AdCloseListener callback = new AdCloseListener() {
            @Override
            public void onClosed() {
                finish();
            }
        };
        showAdWithCallbackAndLimit(callback, priority);
    }

    /**
     * Shows an ad if possible and calls {@link AdCloseListener#onClosed()} when done.
     *
     * @param callback The listener called when done
     */
    public void showAdWithCallbackAndLimit(final AdCloseListener callback, final int priority) {
        if (adDisplay != null) {
            // The wait dialog is used only when an ad is ready for this priority, the request
            // limit is positive and an ad is loaded. Otherwise the display is asked directly.
            if (isAdReady(priority) && getAdRequestLimit() > 0 && isAdLoaded()) {
                showAdDialog(new AdWaitDialog.ResultCallback() {
                    @Override
                    public void onResult(AdWaitDialog dialog) {
                        adDisplay.showWithLimit(callback, priority);
                    }
                });
            } else {
                adDisplay.showWithLimit(callback, priority);
            }
        } else {
            // Without a display the callback is closed at once so the caller's flow continues.
            if (callback != null) {
                callback.onClosed();
            }
        }
    }

    /**
     * Shows an ad if possible and calls {@link AdCloseListener#onClosed()} when done.
     *
     * @param callback The listener called when done
     */
    public void showAdThenRun(AdCloseListener callback) {
        showAdOrSkip(callback, true);
    }

    /**
     * Shows an ad if possible and calls {@link AdCloseListener#onClosed()} when done.
     *
     * @param callback    The listener called when done
     * @param immediately whether the wait dialog may be shown first
     */
    public void showAdOrSkip(final AdCloseListener callback, final boolean immediately) {
        if (adDisplay != null) {
            // When the dialog path is taken, the display is always told to show immediately once
            // the dialog returns.
            if (immediately && getAdRequestLimit() > 0 && isAdLoaded()) {
                showAdDialog(new AdWaitDialog.ResultCallback() {
                    @Override
                    public void onResult(AdWaitDialog dialog) {
                        adDisplay.showOrSkip(callback, true);
                    }
                });
            } else {
                adDisplay.showOrSkip(callback, immediately);
            }
        } else {
            if (callback != null) {
                callback.onClosed();
            }
        }
    }

    /**
     * Shows an ad for the given {@code subNetworks} list and calls
     * {@link AdCloseListener#onClosed()} when done.
     *
     * @param callback    The listener called when done
     * @param subNetworks The list objects of AdNetwork.
     */
    public void showAdForNetworks(final AdCloseListener callback, final List<AdNetwork> subNetworks) {
        if (adDisplay != null) {
            // Same dialog rule as above, without the priority check.
            if (getAdRequestLimit() > 0 && isAdLoaded()) {
                showAdDialog(new AdWaitDialog.ResultCallback() {
                    @Override
                    public void onResult(AdWaitDialog dialog) {
                        adDisplay.showForNetworks(callback, subNetworks);
                    }
                });
            } else {
                adDisplay.showForNetworks(callback, subNetworks);
            }
        } else {
            if (callback != null) {
                callback.onClosed();
            }
        }
    }

    /**
     * Whether the ad was loaded.
     */
    public boolean isAdLoaded() {
        return adDisplay != null && adDisplay.isLoaded();
    }

    /**
     * Whether the ad was displayed.
     */
    public boolean isAdDisplayed() {
        return adDisplay != null && adDisplay.isDisplayed();
    }

    /**
     * The max number for the ad request
     */
    public int getAdRequestLimit() {
        // Any override returning 0 or less turns off every wait dialog in the show methods.
        return AdConfig.maxRequest;
    }

    /**
     * The ad load timeout
     */
    public long getAdTimeout() {
        return AdConfig.timeoutMillis;
    }

    /**
     * Shows the wait dialog with the ad request limit; the callback is called
     * directly when the dialog can't be shown.
     */
    public void showAdDialog(AdWaitDialog.ResultCallback callback) {
        showAdDialogWithLimit(callback, getAdRequestLimit());
    }

    /**
     * Shows the wait dialog with the given limit; the callback is called
     * directly when the dialog can't be shown.
     */
    public void showAdDialogWithLimit(AdWaitDialog.ResultCallback callback, int limit) {
        // When offline, or when the dialog cannot be shown, the callback runs at once with a null
        // dialog. Callbacks must therefore accept null.
        if (ConnectivityChecker.isOffline(this)) {
            callback.onResult(null);
        } else {
            try {
                AdWaitDialog dialog = AdWaitDialog.newInstance();
                dialog.setCallback(callback);
                dialog.setLimit(limit);
                dialog.show(getSupportFragmentManager(), AdWaitDialog.class.getSimpleName());
            } catch (Throwable ignore) {
                callback.onResult(null);
            }
        }
    }

    /**
     * Shows an ad, waiting behind a wait dialog for it to load up to the ad timeout
     * (10 seconds when no timeout is set).
     */
    public void showAdWithTimeout(final AdCloseListener callback) {
        if (adDisplay != null) {
            // An ad already on screen cancels the pending load and goes straight to showOrSkip.
            // Otherwise a wait dialog with a timeout is shown while a fresh load starts.
            if (isAdDisplayed()) {
                adDisplay.cancelLoad(false);
                if (getAdRequestLimit() > 0 && isAdLoaded()) {
                    showAdDialog(new AdWaitDialog.ResultCallback() {
                        @Override
                        public void onResult(AdWaitDialog dialog) {
                            adDisplay.showOrSkip(callback, true);
                        }
                    });
                } else {
                    adDisplay.showOrSkip(callback, true);
                }
            } else {
                // With ads disabled, no dialog or load is started and the callback is closed.
                if (AdPreferences.isAdsDisabled(this)) {
                    if (callback != null) {
                        callback.onClosed();
                    }
                } else {
                    try {
                        final AdWaitDialog dialog = AdWaitDialog.newInstance();
                        dialog.setCallback(new AdWaitDialog.ResultCallback() {
                            @Override
                            public void onResult(AdWaitDialog waitDialog) {
                                if (!ConnectivityChecker.isOffline(AdActivity.this)) {
                                    try {
                                        // The dialog's result is 1 only when the load listener
                                        // below set it. An ad already displayed also counts as
                                        // success.
                                        if ((waitDialog != null && waitDialog.result == 1) || AdActivity.this.isAdDisplayed()) {
                                            adDisplay.showOrSkip(callback, true);
                                        } else if (callback != null) {
                                            callback.onClosed();
                                        }
                                    } catch (Throwable ignore) {
                                    }
                                } else if (callback != null) {
                                    callback.onClosed();
                                }
                            }
                        });
                        // A timeout of 0 or less falls back to 10000 ms. For example, 0 gives
                        // 10000 and 5000 stays 5000.
                        dialog.setTimeout(getAdTimeout() > 0 ? getAdTimeout() : 10000);
                        dialog.show(getSupportFragmentManager(), AdWaitDialog.class.getSimpleName());
                        // The dialog is shown before the load starts so the listeners below always
                        // have a dialog to dismiss. The result is set before dismiss so the dialog
                        // callback can read it.
                        adDisplay.initialize(false, new AdLoadListener() {
                            @Override
                            public void onAdLoaded(AdNetwork network) {
                                if (!ConnectivityChecker.isOffline(AdActivity.this)) {
                                    try {
                                        dialog.result = 1;
                                        dialog.dismiss();
                                    } catch (Throwable ignore) {
                                    }
                                }
                            }

                            @Override
                            public void onAdFailed(AdNetwork network, String message) {
                                if (!ConnectivityChecker.isOffline(AdActivity.this)) {
                                    try {
                                        dialog.result = 0;
                                        dialog.dismiss();
                                    } catch (Throwable ignore) {
                                    }
                                }
                            }
                        });
                    } catch (Throwable ignore) {
                        if (callback != null) {
                            callback.onClosed();
                        }
                    }
                }
            }
        } else {
            if (callback != null) {
                callback.onClosed();
            }
        }
    }
}
