/*
 * Fetches one native ad in the background, caches its images and opens a full-screen activity to
 * show it. load() starts a DetailsLoadTask on the thread pool, guarded by the loading flag. The
 * task's result comes back through callback, which stores the details with setDetails and passes
 * each event on to the public listener. show() first points the static relay at this controller's
 * callback, then starts MAdActivity with the details if isReady() holds, and otherwise reports a
 * close at once. The relay is shared by every controller, so the last one to call show() gets the
 * events sent through it.
 */
package androidx.appsupport.madnetwork.ads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import unnamed.AdEndpoints;
import unnamed.AdListLoader;
import unnamed.AdListener;
import unnamed.AdUtils;
import unnamed.AppConstants;
import unnamed.FormatUtil;
import unnamed.IntentUtil;

public final class NativeAdController {
    /**
     * Static and shared by all controllers; show() installs the target, and until then each
     * relayed event is dropped because every method checks for a null target.
     */
    public static final ListenerRelay relay = new ListenerRelay();
    /**
     * Set by load() and cleared by the closed, failed and loaded callbacks, so only one fetch runs
     * per controller at a time.
     */
    public boolean loading;
    public AdListener listener;
    /**
     * Written only through AdCallback.setDetails after a successful load, and cleared again when
     * the ad closes.
     */
    public NativeMAdDetails details;
    public Context context;

    /**
     * Clears loading on closed, failed and loaded before forwarding, so a new load() is accepted
     * from inside the listener; clicks and impressions leave the state alone.
     */
    public final AdCallback callback = new AdCallback() {
        @Override
        public final void onAdClicked() {
            if(listener!=null) {
                listener.onAdClicked();
            }
        }

        @Override
        public final void onAdShown() {
            if(listener!=null) {
                listener.onAdShown();
            }
        }

        @Override
        public final void onAdClosed() {
            loading = false;
            // Dropping the details makes isReady() false, so every further show() needs a fresh
            // load().
            details = null;
            if(listener!=null) {
                listener.onAdClosed();
            }
        }

        @Override
        public final void onAdFailed(String message) {
            // Details are left as they were, so an ad loaded earlier can still be shown after a
            // later fetch fails.
            loading = false;
            if(listener!=null) {
                listener.onAdFailed(message);
            }
        }

        @Override
        public final void onAdLoaded() {
            loading = false;
            if(listener!=null) {
                listener.onAdLoaded();
            }
        }
    };

    /**
     * Ready only when details exist, the icon file is already cached and the cover file is too or
     * a video stands in for it, as DetailsLoadTask accepts; any exception while checking counts as
     * not ready.
     */
    public final boolean isReady() {
        try {
            return details != null && AdUtils.getCacheFile(context, details.icon)
                    .exists() && (AdUtils.getCacheFile(context, details.cover).exists() || details.hasVideo());
        } catch (Throwable ignored) {
        }
        return false;
    }

    public final void show() {
        // The target is set before the readiness check so that the onAdClosed sent on the failure
        // paths below reaches this controller's listener.
        relay.target = callback;
        if (isReady()) {
            try {
                // The details travel as a Parcelable under "data", with 3 under "delay".
                // FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an
                // Activity.
                Intent intent = new Intent(context, MAdActivity.class);
                intent.putExtra("data", details);
                intent.putExtra("delay", 3);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } catch (Throwable err) {
                err.getMessage();
                relay.onAdClosed();
                return;
            }
        }
        // Not being ready is reported as a close too, so callers always get an event from show().
        relay.onAdClosed();
    }


    /**
     * Starts fetching an ad unless a fetch is running; the result comes back through callback.
     */
    public final void load() {
        // Repeated calls are ignored until a callback resets the flag.
        if (!loading) {
            loading = true;
            // The thread pool executor lets this fetch run beside other AsyncTasks instead of
            // queuing on the default serial executor.
            new DetailsLoadTask(context, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // -----------------------------------------------------------------------------------------

    public NativeAdController(Context ctx) {
        super();
        // A null context is rejected at once, because isReady(), show() and load() all use it.
        if (ctx != null) {
            context = ctx;
            new Handler(Looper.getMainLooper());
        } else throw new NullPointerException("ctx must not be null");
    }


    // Internal classes //

    public abstract class AdCallback extends AdListener {
        // Hands a loaded ad over to the owning controller
        final void setDetails(NativeMAdDetails loaded) {
            // DetailsLoadTask.onPostExecute calls this just before onAdLoaded, so a listener that
            // checks isReady() inside onAdLoaded already sees the ad.
            details = loaded;
        }
    }

    /**
     * Sends each event on to whichever AdCallback show() last installed.
     */
    public static final class ListenerRelay extends AdListener {
        public AdCallback target = null;

        @Override
        public final void onAdClicked() {
            if (target != null) target.onAdClicked();
        }

        @Override
        public final void onAdShown() {
            if (target != null) target.onAdShown();
        }

        @Override
        public final void onAdClosed() {
            if (target != null) target.onAdClosed();
        }

        @Override
        public final void onAdFailed(String message) {
            if (target != null) target.onAdFailed(message);
        }

        @Override
        public final void onAdLoaded() {
            if (target != null) target.onAdLoaded();
        }
    }

    /**
     * Keeps the context only weakly, so a pending fetch does not keep it alive. doInBackground
     * picks and checks an ad off the main thread, and onPostExecute reports the result on it.
     */
    public static final class DetailsLoadTask extends AsyncTask<Void, Void, NativeMAdDetails> {
        public WeakReference<Context> contextRef;
        public AdCallback listener;

        public DetailsLoadTask(Context ctx, AdCallback adCallback) {
            super();
            contextRef = new WeakReference<>(ctx);
            listener = adCallback;
        }

        @Override
        public final NativeMAdDetails doInBackground(Void... voids) {
            // If the context has been collected, the task returns null, and onPostExecute then
            // reports nothing.
            Context ctx = contextRef.get();
            if (ctx != null) {
                boolean valid = false;
                try {
                    final String pkg = ctx.getPackageName();
                    // The same id, 1003, builds both the request URL and the encoded key handed to
                    // the loader.
                    final String url = AdEndpoints.getUrl(ctx, 1003);
                    final String key = FormatUtil.encode(AdEndpoints.KEY_PREFIX + AppConstants.KEY_SEPARATOR + String.valueOf(1003));
                    AdListLoader networkRequest = new AdListLoader(ctx, key);
                    // An unexpected result type fails this cast, and the outer catch turns that
                    // into a null result.
                    final ArrayList<NativeMAdDetails> items = (ArrayList<NativeMAdDetails>) networkRequest.load(url, false);
                    NativeMAdDetails target = null;
                    if (items != null && items.size() > 0) {
                        for (NativeMAdDetails item : items) {
                            // The first item that passes wins. It needs a non-empty package name
                            // different from the host app's, so the app never advertises itself,
                            // and then either a cover starting with "http" or a video. For the
                            // list [own package, other package with an http cover], the second
                            // item is chosen.
                            boolean match = item != null && (!FormatUtil.isEmpty(item.packageName)
                                    && !FormatUtil.areEqual(pkg,item.packageName));
                            if (match) {
                                match = item.cover != null && item.cover.startsWith("http");
                                if (!match) {
                                   match = item.hasVideo();
                                }
                                if (match) {
                                    target = item;
                                    break;
                                }
                            }

                        }
                    }
                    // The chosen ad also needs an http icon, a title and a body, and its icon must
                    // cache successfully; the cover must cache too unless a video can take its
                    // place.
                    if (target != null) {
                        try {
                            valid = target.icon != null && target.icon.startsWith("http");
                            valid = valid && target.hasTitle();
                            valid = valid && target.hasBody();
                            valid = valid && AdUtils.cacheFile(ctx, target.icon);
                            if(valid) {
                                // A cover that fails to cache is accepted when a video exists,
                                // matching the test in isReady().
                                valid = AdUtils.cacheFile(ctx, target.cover);
                                if (!valid) {
                                    valid = target.hasVideo();
                                } else valid = true;
                            }
                        } catch (Throwable ignored) {
                            // Any exception while caching rejects the ad.
                            valid = false;
                        }
                        if(valid) {
                            // Only a non-200 response rejects the ad; a failed request keeps it
                            boolean reachable = true;
                            try {
                                // Probes the URL built from the ad's package name, with
                                // five-second connect and read timeouts.
                                URL u = new URL(IntentUtil.getAppUrl(target.packageName));
                                HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
                                urlConnection.setDoInput(true);
                                urlConnection.setReadTimeout(5000);
                                urlConnection.setConnectTimeout(5000); // Wait for five seconds
                                // A response such as 404 rejects the ad. A timeout or a missing
                                // network throws instead, and that leaves reachable true.
                                if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                    reachable = false;
                                }
                                urlConnection.disconnect();
                            } catch (Throwable ignored){}
                            valid = reachable;
                        }
                    }
                    // Null covers an empty list, no matching item, a failed check and any
                    // exception.
                    return valid ? target : null;
                }catch (Throwable ignored){}
            }
            return null;
        }

        @Override
        public final void onPostExecute(NativeMAdDetails result) {
            Context ctx = contextRef.get();
            if(ctx!=null) {
                if(listener!=null) {
                    try {
                        // A null result becomes the generic "Internal error" failure.
                        if (result != null) {
                            listener.setDetails(result);
                            listener.onAdLoaded();
                        } else listener.onAdFailed("Internal error");
                    } catch (Throwable err) {
                        // An exception thrown while delivering is reported as a failure with its
                        // message, which may be null.
                        listener.onAdFailed(err.getMessage());
                    }
                }
            }
        }
    }
}
