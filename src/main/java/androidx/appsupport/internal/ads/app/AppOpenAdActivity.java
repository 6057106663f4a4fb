/*
 * Shows an app open ad when an activity resumes after the user has been away for at least
 * AdConfig.openAdTimeout. Every start override sets launchingActivity, so the pause it causes
 * isn't timed. Every finish override, and the result and permission callbacks, set the static
 * skipNextOpen, so the next resume of any subclass is skipped once. onPause records pauseTime;
 * onResume checks the shared AdManager, the flags and the elapsed time, runs an OpenAdRunnable on
 * the main thread, then resets the flags for the next cycle. adShowing blocks a second ad until
 * AdCallback reports a dismissal.
 */
package androidx.appsupport.internal.ads.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.ResultCallback;
import unnamed.OpenAdRunnable;
import unnamed.NoOpenAdRunnable;

/**
 * Base activity that shows an app open ad when the user comes back to it.
 */
public abstract class AppOpenAdActivity extends CleverAdActivity {

    /**
     * Clears adShowing when an open ad is dismissed; until then onResume won't show another.
     */
    public final AdCallback adCallback = new AdCallback();


    /**
     * Set when the next resume should not show an app open ad, e.g. after finishing an activity
     * or returning from a result or permission request.
     */
    public static final AtomicBoolean skipNextOpen = new AtomicBoolean();
    /**
     * True from onPause until the end of the next onResume. An ad needs it set, so a resume with
     * no pause before it shows nothing.
     */
    public boolean paused;
    /**
     * Set by each start override and cleared at the end of onResume.
     */
    public boolean launchingActivity;
    public boolean adShowing;

    public static final AdManager openAdManager;
    /**
     * Wall-clock ms of the last pause not caused by launching another activity; 0 means there is
     * no timed pause.
     */
    public long pauseTime;

    static {
        // Double-checked creation, so every subclass shares the one open-ad manager the splash also loads into.
        if (AdManager.instance == null) {
            synchronized (AdManager.class) {
                if (AdManager.instance == null) {
                    AdManager.instance = new AdManager();
                }
            }
        }
        openAdManager = AdManager.instance;
    }

    /**
     * Returns whether the current activity should show an app open ad on open.
     *
     * @return boolean.
     */
    public abstract boolean isOpenAdEnabled();

    /**
     * Returns whether this activity shows the app open ad when it resumes.
     */
    public boolean isShowOpenAdIfResume() {
        // Subclasses can return false to stop showing on resume while isOpenAdEnabled stays true.
        return true;
    }

    public static void setSkipNextOpen(boolean skipNext) {
        // Static, so every subclass shares the flag: a finish in one activity suppresses the ad on
        // the next resume of any of them.
        skipNextOpen.set(skipNext);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        launchingActivity = false;
        adShowing = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isOpenAdEnabled() && isShowOpenAdIfResume()) {
            // The skip is one-shot: it is cleared here, and this resume shows nothing.
            if (skipNextOpen.get()) {
                setSkipNextOpen(false);
            } else if (openAdManager.isReady()) {
                // Shows only after a real pause that lasted at least openAdTimeout. A pause caused
                // by this activity starting another leaves pauseTime at 0 and shows nothing.
                if (pauseTime > 0 && (System.currentTimeMillis() - pauseTime) >= AdConfig.openAdTimeout
                        && !adShowing && paused && !launchingActivity) {
                    // With openAdTimeout at 30000 ms, a 45000 ms pause passes and a 20000 ms one
                    // does not. The flag is set before the runnable runs, so a repeated resume
                    // can't start a second ad.
                    adShowing = true;
                    OpenAdRunnable runnable = new OpenAdRunnable(this, 0);
                    // Runs directly when on the main thread, and is posted with runOnUiThread
                    // otherwise.
                    if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
                    else runOnUiThread(runnable);
                }
            } else {
                // No ad is loaded, so adShowing is cleared. NoOpenAdRunnable runs only when
                // AdConfig.openAdUnlimited is on.
                adShowing = false;
                if (AdConfig.openAdUnlimited) {
                    NoOpenAdRunnable runnable = new NoOpenAdRunnable(this, 0);
                    if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
                    else runOnUiThread(runnable);
                }
            }
        }
        // Reset after every resume, even with open ads disabled, so each pause is measured afresh.
        paused = false;
        launchingActivity = false;
        pauseTime = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // A pause that follows a start call keeps pauseTime at 0, because onResume cleared it.
        if (!launchingActivity) pauseTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from a launched activity's result doesn't count as the user returning to the
        // app.
        setSkipNextOpen(true);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        setSkipNextOpen(true);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void finish() {
        // Keeps the activity revealed by this finish from showing an open ad as it resumes; the
        // other finish variants below do the same.
        setSkipNextOpen(true);
        super.finish();
    }

    @Override
    public final void finishActivity(int requestCode) {
        setSkipNextOpen(true);
        super.finishActivity(requestCode);
    }

    @Override
    @Deprecated
    public final void finishActivityFromChild(Activity child, int requestCode) {
        setSkipNextOpen(true);
        super.finishActivityFromChild(child, requestCode);
    }

    @Override
    public final void finishAffinity() {
        setSkipNextOpen(true);
        super.finishAffinity();
    }

    @Override
    public final void finishAfterTransition() {
        setSkipNextOpen(true);
        super.finishAfterTransition();
    }

    @Override
    public final void finishAndRemoveTask() {
        setSkipNextOpen(true);
        super.finishAndRemoveTask();
    }

    @Override
    @Deprecated
    public final void finishFromChild(Activity child) {
        setSkipNextOpen(true);
        super.finishFromChild(child);
    }

    @Override
    public final void startActivities(Intent[] intents, Bundle options) {
        // Marks the coming pause as caused by this activity, so onPause doesn't time it; the other
        // start variants below do the same.
        launchingActivity = true;
        super.startActivities(intents, options);
    }

    @Override
    public final void startActivities(Intent[] intents) {
        launchingActivity = true;
        super.startActivities(intents);
    }

    @Override
    public final void startActivity(Intent intent, Bundle options) {
        launchingActivity = true;
        super.startActivity(intent, options);
    }

    @Override
    public final void startActivity(Intent intent) {
        launchingActivity = true;
        super.startActivity(intent);
    }

    @Override
    @Deprecated
    public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        launchingActivity = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    @Deprecated
    public final void startActivityForResult(Intent intent, int requestCode) {
        launchingActivity = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    @Deprecated
    public final void startActivityFromChild(Activity child, Intent intent, int requestCode,
                                       Bundle options) {
        launchingActivity = true;
        super.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    @SuppressWarnings({"deprecation"})
    public final void startActivityFromFragment(android.app.Fragment fragment, Intent intent, int requestCode,
                                          Bundle options) {
        launchingActivity = true;
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public final void startActivityFromFragment(androidx.fragment.app.Fragment fragment, Intent intent,
                                          int requestCode, Bundle options) {
        launchingActivity = true;
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    @SuppressWarnings("deprecation")
    public final boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        launchingActivity = true;
        // The result is passed back unchanged. The flag is set even if no activity starts, and it
        // stays set until the next onResume.
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    @SuppressWarnings("deprecation")
    public final boolean startNextMatchingActivity(Intent intent, Bundle options) {
        launchingActivity = true;
        return super.startNextMatchingActivity(intent, options);
    }

    /**
     * onShown and onFailed do nothing, so a failed show leaves adShowing true until onDismissed or
     * a not-ready resume clears it.
     */
    final class AdCallback extends ResultCallback {

        @Override
        public final void onShown() {
        }

        @Override
        public final void onDismissed(AdType adType) {
            adShowing = false;
        }

        @Override
        public final void onFailed(AdType adType) {
        }
    }


}
