/*
 * A RecyclerView that shows one ad at a time and swaps it every ten seconds. The constructor reads
 * layout ids, content type, auto-load and animation mode from XML, installs a layout manager that
 * swallows errors and a one-item adapter, and registers the view with the hosting
 * FragmentActivity's lifecycle when one is found. An endlessly repeating ValueAnimator drives the
 * rotation: on start and on each repeat, the first adapter item is removed and the next ad from
 * ads, chosen round-robin, is appended. Resume starts the animator, pause cancels it and destroy
 * unregisters the observer.
 */
package androidx.appsupport.madnetwork.recycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.widget.NativeAdView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import com.obtedor.screenrecorder.videoeditor.R;

import unnamed.AutoLoadRunnable;
import unnamed.BaseAdAdapter;
import unnamed.CrossItemAnimator;
import unnamed.ScaleItemAnimator;
import unnamed.SlideFadeItemAnimator;
import unnamed.SpringItemAnimator;

public final class AdRecyclerView extends RecyclerView implements LifecycleEventObserver {

    public static final int DEFAULT_STATE = 0;
    /**
     * Default used when the XML attribute is absent.
     */
    public int contentType = 48;
    public AdAdapter adapter;
    /**
     * Mode 1, the default, selects SlideFadeItemAnimator in setAnimationMode.
     */
    public int iconLayoutId, textLayoutId, bothLayoutId, animationMode = 1;
    public boolean autoLoad;
    public ValueAnimator animator;
    /**
     * Source list for the rotation; startAdRotation does nothing while it is null or empty.
     */
    public ArrayList<NativeMAdDetails> ads;
    public int adIndex = 0;
    /**
     * Prevents registering twice, and is reset when ON_DESTROY unregisters.
     */
    public boolean lifecycleRegistered;

    /**
     *
     * Return the next Ad for the item
     *
     * */

    private NativeMAdDetails getNextAdItem() {
        // Cycles through the list by index modulo the count. After passing 127 the counter is
        // folded back by the count, so the order goes on without a skip.
        int count = ads != null ? ads.size() : 0;
        if (count > 0) {
            final NativeMAdDetails target = ads.get(adIndex++ % count);
            // With 3 ads and adIndex at 127, item 127 % 3 = 1 is returned and the counter becomes
            // 128, which folds to 128 % 3 = 2. The next call returns item 2, as it would have
            // without the fold.
            if(adIndex > 127) {
                adIndex %= count;
            }
            return target;
        }
        return null;
    }

    /*
    * Realize the loop of Ads
    * */

    public final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public final void onAnimationStart(Animator animation) {
            // Sending start through the repeat handler makes the first swap happen when the
            // animator starts, instead of a full cycle later.
            onAnimationRepeat(animation);
        }

        @Override
        public final void onAnimationRepeat(Animator animation) {
            try {
                NativeMAdDetails nextItem = getNextAdItem();
                if(nextItem != null) {
                    if(adapter!=null) {
                        // Drop the shown item and append the next one
                        if (adapter.hasPosition(0)) {
                            // The item is removed and the next one appended. Since getItemCount
                            // reports at most one item, [A] becomes [] and then [B], and B is
                            // inserted at position 0.
                            adapter.items.remove(0);
                            adapter.notifyItemRangeRemoved(0, 1);
                        }
                        if (adapter.items.add(nextItem)) {
                            int position = adapter.items.size() - 1;
                            adapter.notifyItemRangeInserted(position, 1);
                        }
                    }
                }
            }catch (Throwable ignored){}
        }
    };

    public final void startAdRotation() {
        // Built once and reused across pauses and resumes, so only one listener is ever attached.
        if (animator == null) {
            // The animated values are never read; only the repeat callbacks matter. They fire once
            // every ten seconds, after a ten-second start delay.
            animator = ValueAnimator.ofInt(0, 10000);
            animator.setDuration(TimeUnit.SECONDS.toMillis(10));
            animator.setStartDelay(TimeUnit.SECONDS.toMillis(10));
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addListener(animatorListener);
        }
        // Without ads the animator is left idle.
        final boolean ready = ads != null && !ads.isEmpty();
        if (ready) {
            try {
                animator.start();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
    *
    * Called when the LifecycleEvent.ON_RESUME, ON_PAUSE, ON_DESTROY of the Lifecycle is called
    *
    * */

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        try {
            if (event == Lifecycle.Event.ON_RESUME) {
                startAdRotation();
            } else if(event == Lifecycle.Event.ON_PAUSE) {
                if(animator != null) {
                    // Cancelling keeps both the animator and adIndex, so the next resume carries
                    // on in the same order.
                    animator.cancel();
                }
            } else if(event == Lifecycle.Event.ON_DESTROY) {
                // Unregistering on destroy stops the lifecycle from keeping this view alive.
                source.getLifecycle().removeObserver(this);
                lifecycleRegistered = false;
            }
        } catch (Throwable ignored) {
        }
    }

    public int getAnimationMode() {
        return animationMode;
    }

    public void setAnimationMode(int animationMode) {
        // The item animator is reinstalled even when the mode did not change.
        if(this.animationMode != animationMode) {
            this.animationMode = animationMode;
        }
        // Unknown values fall back to SlideFadeItemAnimator, the same as mode 1.
        switch (this.animationMode) {
            case 1 : { setItemAnimator(new SlideFadeItemAnimator()); break;}
            case 3 : { setItemAnimator(new CrossItemAnimator()); break;}
            case 4 : { setItemAnimator(new SpringItemAnimator()); break;}
            case 0 : { setItemAnimator(new ScaleItemAnimator()); break;}
            case 2 : { setItemAnimator(new DefaultItemAnimator()); break;}
            default : { setItemAnimator(new SlideFadeItemAnimator()); break; }
        }
    }

    public void setContentType(int contentType) {
        if(this.contentType != contentType) {
            // Only stored here; nothing in this class changes in response.
            this.contentType = contentType;
        }
    }

    public void setCustomIconLayoutId(int iconLayoutId) {
        this.iconLayoutId = iconLayoutId;
    }

    public void setCustomTextLayoutId(int textLayoutId) {
        this.textLayoutId = textLayoutId;
    }

    public void setCustomBothLayoutId(int bothLayoutId) {
        this.bothLayoutId = bothLayoutId;
    }

    public AdRecyclerView(Context ctx) {
        this(ctx, null);
    }

    public AdRecyclerView(Context ctx,AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public AdRecyclerView(Context ctx,AttributeSet attrs, int defaultStyleAttr) {
        super(ctx, attrs, defaultStyleAttr);

        // Attributes come from XML, then the given style attribute, with no default style
        // resource.
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.AdRecyclerView, defaultStyleAttr, 0);

        iconLayoutId = ta.getResourceId(R.styleable.AdRecyclerView_ad_recycler_icon_content, 0);
        textLayoutId = ta.getResourceId(R.styleable.AdRecyclerView_ad_recycler_text_content, 0);
        bothLayoutId = ta.getResourceId(R.styleable.AdRecyclerView_ad_recycler_both_content, 0);

        contentType = ta.getInt(R.styleable.AdRecyclerView_ad_recycler_content_type, contentType);
        autoLoad = ta.getBoolean(R.styleable.AdRecyclerView_ad_recycler_auto_load, false);
        animationMode = ta.getInt(R.styleable.AdRecyclerView_ad_recycler_animation_type, 1);

        // The TypedArray must be recycled once the values have been read.
        ta.recycle();

        setOverScrollMode(OVER_SCROLL_NEVER);
        setHasFixedSize(true);
        setLayoutManager(new SafeLinearLayoutManager(ctx));
        // Called with the field's own value so that the matching item animator gets installed.
        setAnimationMode(animationMode);

        adapter = new AdAdapter(ctx);
        setAdapter(adapter);

        // The lifecycle is found when the context is a FragmentActivity, or one wrapped once in a
        // ContextThemeWrapper. With any other context no observer is added, and the rotation never
        // starts from lifecycle events.
        if(!lifecycleRegistered) {
            Lifecycle lifecycle = null;
            if(ctx instanceof FragmentActivity) {
                lifecycle = ((FragmentActivity) ctx).getLifecycle();
            } else if(ctx instanceof ContextThemeWrapper) {
                final Context target = ((ContextThemeWrapper) ctx).getBaseContext();
                if(target instanceof FragmentActivity) {
                    lifecycle = ((FragmentActivity) target).getLifecycle();
                }
            }
            if(lifecycle != null) {
                try {
                    lifecycleRegistered = true;
                    // An observer added to an already resumed lifecycle receives the events up to
                    // ON_RESUME at once, which calls startAdRotation.
                    lifecycle.addObserver(this);
                } catch (Throwable ignored){}
            }
        }

        if(autoLoad) {
            // Posting defers auto-loading until the message queue runs it, after construction has
            // finished.
            post(new AutoLoadRunnable(this));
        }
    }

    public final class AdAdapter extends BaseAdAdapter {

        public AdAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public final void onItemClick(RecyclerView.ViewHolder holder, int index) {
            NativeMAdDetails target;
            // A click on a missing or out-of-range item is ignored; otherwise the ad's url is
            // opened through NativeAdView.openLink.
            if ((target = getItem(index)) != null) {
                NativeAdView.openLink(context, target.url);
            }
        }

        @Override
        public final int getItemCount() {
            final int count = super.getItemCount();
            // Whatever the list holds, at most one item is shown.
            return count > 0 ? 1 : 0;
        }

        @Override public final NativeMAdDetails getItem(int index) {
            final int count = items != null ? items.size() : 0;
            NativeMAdDetails target = null;
            // Negative or too-large indexes return null instead of throwing.
            if(count > 0 && index > -1 && index < count) {
                target = (NativeMAdDetails) items.get(index);
            }
            return target;
        }
    }

    /**
    *
    * A subclass of the linear layout manager to prevent crashes
    *
    * */

    public static final class SafeLinearLayoutManager extends LinearLayoutManager {

        public SafeLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public final boolean supportsPredictiveItemAnimations() {
            // Predictive animations are turned off for this list.
            return false;
        }

        @Override
        public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An exception during layout is swallowed, and that layout pass is skipped.
            try {
                super.onLayoutChildren(recycler, state);
            }catch (Throwable ignored){}
        }
    }
}
