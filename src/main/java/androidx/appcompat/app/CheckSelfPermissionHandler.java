package androidx.appcompat.app;

import android.os.Handler;
import android.os.Message;

/**
 * Polls onCheckSelfPermission on a Handler until it returns true, cancel() is called, or the
 * timeout passes. start() records the start time, clears queued messages and posts the first check
 * at once. Each handled message, under the object lock, stops if cancelled, calls onTimeout once
 * mTimeout ms (default 20000) have elapsed, or else re-posts itself after mDelay ms (default 200)
 * while the check returns false. With the defaults that is roughly 100 checks before timing out.
 */
public abstract class CheckSelfPermissionHandler {
    private static final int MSG = 1;
    public int what;
    private boolean mCancelled;
    private long mDelay;
    private long mStartTime;
    private long mTimeout;
    private final Handler mHandler;

    {
        mCancelled = false;
        mDelay = 200L;
        mTimeout = 20000L;
        // The no-argument Handler binds to the constructing thread's Looper, so instances must be
        // created on a thread that has one, and callbacks run there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                synchronized (CheckSelfPermissionHandler.this) {
                    if (mCancelled)
                        return;

                    // Check timeout
                    if ((System.currentTimeMillis() - mStartTime) > mTimeout) {
                        onTimeout();
                        return;
                    }

                    // A true result simply posts nothing further, which ends polling without
                    // calling onTimeout.
                    if (!onCheckSelfPermission()) {
                        sendMessageDelayed(obtainMessage(MSG), mDelay);
                    }
                }
            }
        };
    }

    /**
     * Callback when timeout
     */
    public void onTimeout() {
    }

    /**
     * Callback to check self
     */
    public abstract boolean onCheckSelfPermission();

    /**
     * Cancels the check, removing pending messages
     */
    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    /**
     * Set delay between interval
     */
    public CheckSelfPermissionHandler setDelay(long interval) {
        // Not synchronized; a new delay or timeout is picked up by the next handled message.
        this.mDelay = interval;
        return this;
    }

    /**
     * Set timeout
     */
    public CheckSelfPermissionHandler setTimeout(long timeout) {
        this.mTimeout = timeout;
        return this;
    }

    /**
     * Start check self permission
     */
    public final synchronized CheckSelfPermissionHandler start() {
        mStartTime = System.currentTimeMillis();
        mCancelled = false;
        mHandler.removeMessages(MSG);
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }
}
