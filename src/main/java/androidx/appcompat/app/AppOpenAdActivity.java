package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdCallback;
import unnamed.AdConfig;
import unnamed.AdLoadListener;
import unnamed.AdNetwork;
import unnamed.BaseAppOpenAd;
import unnamed.OpenAdListener;
import unnamed.OpenAdLoadListener;
import unnamed.OpenAdManager;
import unnamed.ResultForwarder;
import unnamed.ResumeAdTask;

/**
 * Base activity that decides, on each resume, whether to show an app-open ad to a user returning
 * to it. Static state is shared by all subclasses: the OpenAdManager singleton, one BaseAppOpenAd,
 * and mAtomicBack, a skip flag set by every finish, activity-result and permission-result path so
 * that the next resume shows no ad. Per-instance flags record whether the activity paused, whether
 * it paused because it launched another activity itself, and when the pause began; onResume reads
 * them and then always clears them. The two Firebase callbacks log show and failure events when
 * enableFirebaseTracking() allows it.
 */
public abstract class AppOpenAdActivity extends CleverAdActivity {
    public static final int DEFAULT_STATE;
    public static final BaseAppOpenAd mPdleOpenAd;
    private static final OpenAdManager mOpenAdManager;
    private static final AtomicBoolean mAtomicBack;
    private boolean mActivityPaused;
    public boolean mIsShowing;
    private boolean mStartedActivity;
    private long mPauseTime;
    private boolean showOpenAdAfterResumed;

    private final AdLoadListener adLoadListener = new OpenAdLoadListener(this, 2);
    private final AdCallback adListener = new OpenAdListener(this, 0);

    static {
        DEFAULT_STATE = 0;
        mPdleOpenAd = BaseAppOpenAd.newInstance();
        // Lazily create the shared open ad manager
        if (OpenAdManager.instance == null) {
            synchronized (OpenAdManager.class) {
                // The second null check inside the lock keeps two threads that both saw null from
                // each creating a manager.
                if (OpenAdManager.instance == null) {
                    OpenAdManager.instance = new OpenAdManager();
                }
            }
        }
        mOpenAdManager = OpenAdManager.instance;
        // Starts false, so the first resume in the process is not skipped.
        mAtomicBack = new AtomicBoolean();
    }

    public static void loadOpenAd(AppOpenAdActivity activity) {
        // The activity's own load listener receives the result, so loads are reported per activity
        // although the manager is shared.
        mOpenAdManager.loadAd(activity, activity.adLoadListener);
    }

    public static void showOpenAd(AppOpenAdActivity activity, boolean useManager) {
        try {
            // useManager picks the source; exceptions raised while showing are swallowed, so
            // callers get no failure signal from this method.
            if (useManager) {
                mOpenAdManager.showAd(activity, activity.adListener);
            } else {
                mPdleOpenAd.show(activity, activity.adListener);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void setSkipOpenAd(boolean skip) {
        mAtomicBack.set(skip);
    }

    @Override
    public void finish() {
        // mAtomicBack is static, so this suppresses the ad on the next resume of any
        // AppOpenAdActivity, such as the one the user lands on after this one closes.
        setSkipOpenAd(true);
        super.finish();
    }

    @Override
    public void finishActivity(int requestCode) {
        setSkipOpenAd(true);
        super.finishActivity(requestCode);
    }

    @Override
    @Deprecated
    public void finishActivityFromChild(Activity child, int requestCode) {
        setSkipOpenAd(true);
        super.finishActivityFromChild(child, requestCode);
    }

    @Override
    public void finishAffinity() {
        setSkipOpenAd(true);
        super.finishAffinity();
    }

    @Override
    public void finishAfterTransition() {
        setSkipOpenAd(true);
        super.finishAfterTransition();
    }

    @Override
    public void finishAndRemoveTask() {
        setSkipOpenAd(true);
        super.finishAndRemoveTask();
    }

    @Override
    @Deprecated
    public void finishFromChild(Activity child) {
        setSkipOpenAd(true);
        super.finishFromChild(child);
    }

    public void forceShowOpenAdAfterResume() {
        // One-shot: the next setStartedActivity records false, so returning from a launched
        // activity can still count as a comeback.
        showOpenAdAfterResumed = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        setSkipOpenAd(true);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callback method when app open ad failed to show.
     *
     * @param adMessage error message
     */
    public void onAppOpenAdFailedToShow(AdNetwork adNetwork, String adMessage) {
        // Does nothing unless the subclass-controlled enableFirebaseTracking() returns true;
        // analytics failures are swallowed.
        if (enableFirebaseTracking()) {
            Class cClass = getClass();

            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, cClass.getSimpleName());
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, cClass.getName());
                params.putString("message_error", adMessage);
                FirebaseAnalytics.getInstance(this).logEvent("app_open_ad_failed_to_show", params);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Callback method when app open ad showed.
     */
    public void onAppOpenAdShowed(AdNetwork adNetwork) {
        if (enableFirebaseTracking()) {
            Class cClass = getClass();

            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, cClass.getSimpleName());
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, cClass.getName());
                FirebaseAnalytics.getInstance(this).logEvent("app_open_ad_showed", params);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset on create, so a recreated activity never carries pause state from an earlier
        // instance.
        mActivityPaused = false;
        mStartedActivity = false;
        mIsShowing = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        mActivityPaused = true;

        // A pause caused by this activity launching another leaves mPauseTime at 0, which makes
        // the timeout check in onResume fail, so returning from that activity shows no ad.
        if (!mStartedActivity) {
            mPauseTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        setSkipOpenAd(true);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isShowOpenAdIfResume()) {
            if (mAtomicBack.get()) {
                // The skip flag is consumed here, so exactly one resume is skipped per set.
                setSkipOpenAd(false);
            } else {
                boolean openAdAvailable = mOpenAdManager.isAdAvailable();
                boolean loaded = mPdleOpenAd != null && mPdleOpenAd.isLoaded();

                // No ad is ready from either source: clear mIsShowing and, only if
                // admobOpenAdUnlimited is set, run ShowAdRunnable.
                if (!openAdAvailable && !loaded) {
                    mIsShowing = false;

                    if (AdConfig.admobOpenAdUnlimited) {
                        ShowAdRunnable runnable = new ShowAdRunnable(this, 0);

                        // Runs inline on the main thread; from any other thread it is handed to
                        // postSync instead.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            runnable.run();
                        } else {
                            postSync(runnable);
                        }
                    }
                } else {
                    // Both values are in milliseconds. Example: paused at 10000 and resumed at
                    // 14000 gives 4000, which passes a timeout of 3000 but not one of 5000.
                    boolean timeoutPassed = mPauseTime > 0 && System.currentTimeMillis() - mPauseTime >= AdConfig.admobOpenAdTimeout;

                    // mIsShowing is set before the task runs, so a second resume while one show is
                    // pending does not start another.
                    if (timeoutPassed && !mIsShowing && mActivityPaused && !mStartedActivity) {
                        mIsShowing = true;

                        // openAdAvailable tells the task whether the manager's ad was the one
                        // found ready.
                        ResumeAdTask runnable = new ResumeAdTask(0, this, openAdAvailable);
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            runnable.run();
                        } else {
                            postSync(runnable);
                        }
                    }
                }
            }
        }

        // Cleared on every resume, including skipped ones, so each pause is judged on its own.
        mActivityPaused = false;
        mStartedActivity = false;
        mPauseTime = 0;
    }

    /**
     * Register a request to start an activity for result on this activity's registry,
     * passing the given callback through a forwarding wrapper.
     *
     * @param contract an {@link ActivityResultContract} describing the input and output
     * @param callback an {@link ActivityResultCallback} to call with the parsed output when the
     *                 action completes
     * @return the {@link ActivityResultLauncher} you can use to launch the input on demand.
     */
    public <I, O> ActivityResultLauncher<I> registerForAppActivityResult(
            ActivityResultContract<I, O> contract,
            ActivityResultCallback<O> callback) {
        // The caller's callback is wrapped in a ResultForwarder tied to this activity before
        // registration.
        return registerForActivityResult(contract, getActivityResultRegistry(), new ResultForwarder(this, callback));
    }

    public void setStartedActivity(boolean started) {
        // The force flag wins once and is then cleared, whatever value was passed.
        if (showOpenAdAfterResumed) {
            mStartedActivity = false;
        } else {
            mStartedActivity = started;
        }

        showOpenAdAfterResumed = false;
    }

    public void skipAppOpenAdComeback() {
        setSkipOpenAd(true);
    }

    @Override
    public void startActivities(Intent[] intents) {
        // Every start overload marks the activity as having launched something before delegating,
        // so the pause it causes is not timed.
        setStartedActivity(true);
        super.startActivities(intents);
    }

    @Override
    public void startActivity(Intent intent) {
        setStartedActivity(true);
        super.startActivity(intent);
    }

    @Override
    @Deprecated
    public void startActivityForResult(Intent intent, int requestCode) {
        setStartedActivity(true);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    @Deprecated
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        setStartedActivity(true);
        super.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        setStartedActivity(true);
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        setStartedActivity(true);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        setStartedActivity(true);
        return super.startNextMatchingActivity(intent, options);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        setStartedActivity(true);
        super.startActivities(intents, options);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        setStartedActivity(true);
        super.startActivity(intent, options);
    }

    @Override
    @Deprecated
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        setStartedActivity(true);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(android.app.Fragment fragment, Intent intent, int requestCode, Bundle options) {
        setStartedActivity(true);
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    /**
     * Determine show open ad on waking up.
     *
     * @return true/false
     */
    public boolean isShowOpenAdIfResume() {
        // Subclasses return false to opt out of resume ads entirely.
        return true;
    }
}
