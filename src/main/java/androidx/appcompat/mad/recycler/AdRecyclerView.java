/*
 * A RecyclerView that shows native ads and rotates through them while its host activity is
 * resumed. Its constructor reads layout ids, content type, animation mode and auto-load from XML
 * attributes, then installs a layout manager, item animator and adapter and registers with the
 * host FragmentActivity's lifecycle. Lifecycle events drive a repeating ValueAnimator: resume
 * starts it, pause cancels it, destroy unregisters. getNextAdItem hands out adList entries round
 * robin, and loading runs a LoadTask on the AsyncTask thread pool.
 */
package androidx.appcompat.mad.recycler;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.mad.model.NativeMAdDetails;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import unnamed.StyleableAttrs;
import unnamed.RemoveShimmerRunnable;
import unnamed.LifecycleEvent;
import unnamed.FadeItemAnimator;
import unnamed.Lifecycle;
import unnamed.DefaultsHolder;
import unnamed.LifecycleObserver;
import unnamed.LifecycleOwner;
import unnamed.LoadTask;
import unnamed.LoadCallback;
import unnamed.AdRecyclerAdapter;
import unnamed.AdItemClickListener;
import unnamed.AdLayoutManager;
import unnamed.AdItemAnimator;
import unnamed.SilenceListener;

public class AdRecyclerView extends RecyclerView implements LifecycleObserver {

  public static final int ANIM_NONE = 0;
  public static final int ANIM_DEFAULT = 1;
  public static final int ANIM_FADE_IN = 2;
  public static final int ANIM_SLIDE_IN_RTL = 3;
  public static final int ANIM_SLIDE_IN_LTR = 4;
  public static final int TYPE_ICON = 48;
  public static final int TYPE_TEXT = 80;
  /**
   * 112 equals 48 | 80, so TYPE_BOTH is the two other type bits combined.
   */
  public static final int TYPE_BOTH = 112;
  private static final String PREF_NAME = "ap_ads_preferences";
  private static final String KEY_PREMIUM_ENABLE = "key_ad_premium";
  /**
   * Milliseconds: used as both the rotation animator's start delay and each cycle's length.
   */
  private static final long SHOW_DURATION = 10000L;
  public AdRecyclerAdapter adapter;
  public int contentType = TYPE_ICON;
  public ArrayList<NativeMAdDetails> adList;
  public int bothLayoutId;
  public int iconLayoutId;
  public int textLayoutId;
  /**
   * Set only from the XML attribute; isAutoLoad reports it.
   */
  private boolean autoLoad;
  private ValueAnimator rotationAnimator;
  private int animationMode = 1;
  private boolean isObserver;
  private AdItemClickListener adItemClickListener;
  /**
   * Round-robin counter for getNextAdItem; kept small there rather than reset when adList changes.
   */
  private int currentPosition = 0;
  private final AnimatorListenerAdapter listenerAdapter = new SilenceListener(this, 1);

  public AdRecyclerView(Context context) {
    this(context, null);
  }

  public AdRecyclerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AdRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Field initializers have already run, so contentType and animationMode fall back to 48 and 1
    // when their attributes are absent; recycle must come after the last read.
    TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrs.AdRecyclerView, defStyleAttr, 0);
    iconLayoutId = styledAttributes.getResourceId(StyleableAttrs.AdRecyclerView_ad_recycler_icon_content, 0);
    textLayoutId = styledAttributes.getResourceId(StyleableAttrs.AdRecyclerView_ad_recycler_text_content, 0);
    bothLayoutId = styledAttributes.getResourceId(StyleableAttrs.AdRecyclerView_ad_recycler_both_content, 0);
    contentType = styledAttributes.getInt(StyleableAttrs.AdRecyclerView_ad_recycler_content_type, contentType);
    autoLoad = styledAttributes.getBoolean(StyleableAttrs.AdRecyclerView_ad_recycler_auto_load, false);
    animationMode = styledAttributes.getInt(StyleableAttrs.AdRecyclerView_ad_recycler_animation_type, animationMode);
    styledAttributes.recycle();
    setOverScrollMode(OVER_SCROLL_NEVER);
    setHasFixedSize(true);
    setLayoutManager(new AdLayoutManager(context));
    setAnimationMode(animationMode);
    setAdapter(adapter = new AdRecyclerAdapter(this, context));
    // Registers before the optional load so lifecycle events are observed from construction on.
    registerLifecycle(context);
    if (autoLoad) {
      load();
    }
  }

  /**
   * Reads a boolean from private shared preferences; a null context, missing key or any exception
   * yields false.
   */
  public static boolean isPremiumEnabled(AdRecyclerView view) {
    Context context = view.getContext();
    boolean premium = false;
    if (context != null) {
      try {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, 0);
        if (sharedPreferences != null && sharedPreferences.getBoolean(KEY_PREMIUM_ENABLE, false)) {
          premium = true;
        }
      } catch (Throwable th) {
      }
    }
    return premium;
  }

  public static void loadAds(AdRecyclerView view) {
    Context context = view.getContext();
    LoadCallback callback = new LoadCallback(view, 1);
    // Checked before the task is built so a null context fails here rather than on a worker
    // thread.
    DefaultsHolder.checkNotNull(context, "Context must not be null");
    try {
      // Runs on the shared thread pool, so repeated calls can load concurrently; failures to start
      // are swallowed.
      new LoadTask(context, callback, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    } catch (Throwable th) {
      th.getMessage();
    }
  }

  public static AdItemClickListener getAdItemClickListener(AdRecyclerView view) {
    return null;
  }

  // Cycles through the loaded ads in order
  public final NativeMAdDetails getNextAdItem() {
    // A null or empty list returns null. Example with three ads: the counter reaches 128 after
    // returning index 127 % 3 = 1, is reduced to 128 % 3 = 2, and the next call returns index 2,
    // so the order continues unbroken while the counter stays below about 128.
    int adCount = adList != null ? adList.size() : 0;
    if (adCount > 0) {
      NativeMAdDetails adItem = adList.get(currentPosition++ % adCount);
      if (currentPosition > 127) {
        currentPosition %= adCount;
      }
      return adItem;
    }
    return null;
  }

  public void onAdItemClicked(View view) {
  }

  public int getAnimationMode() {
    return animationMode;
  }

  public boolean isAutoLoad() {
    return autoLoad;
  }

  public void load() {
    load(true);
  }

  @Override
  public void onStateChanged(LifecycleOwner lifecycleOwner, LifecycleEvent event) {
    try {
      // Any exception from the animator or lifecycle is swallowed so event delivery never fails.
      if (event == LifecycleEvent.ON_RESUME) {
        startAdRotation();
      } else if (event == LifecycleEvent.ON_PAUSE) {
        if (rotationAnimator != null) {
          rotationAnimator.cancel();
        }
      } else if (event == LifecycleEvent.ON_DESTROY) {
        lifecycleOwner.getLifecycle().removeObserver(this);
        // Cleared so a later registerLifecycle call can attach again.
        isObserver = false;
      }
    } catch (Throwable th) {
    }
  }

  public void registerLifecycle(Context context) {
    if (isObserver) {
      return;
    }
    Lifecycle lifecycle = null;
    // Only a FragmentActivity, directly or as the base of one ContextThemeWrapper, is found; other
    // contexts leave the view unregistered.
    if (context instanceof FragmentActivity) {
      lifecycle = ((FragmentActivity) context).getLifecycle();
    } else if (context instanceof ContextThemeWrapper) {
      Context baseContext = ((ContextThemeWrapper) context).getBaseContext();
      if (baseContext instanceof FragmentActivity) {
        lifecycle = ((FragmentActivity) baseContext).getLifecycle();
      }
    }
    if (lifecycle != null) {
      try {
        // isObserver is set first, so a throwing addObserver still blocks later attempts.
        isObserver = true;
        lifecycle.addObserver(this);
      } catch (Throwable th) {
      }
    }
  }

  public void setAdItemClickListener(AdItemClickListener onClickListener) {
  }

  public void setAnimationMode(int mode) {
    if (animationMode != mode) {
      animationMode = mode;
    }
    // Runs even when the mode is unchanged, so each call installs a fresh animator; unknown values
    // keep the stored mode but get AdItemAnimator(0), the same as ANIM_DEFAULT.
    switch (animationMode) {
      case ANIM_DEFAULT:
        setItemAnimator(new AdItemAnimator(0));
        return;
      case ANIM_FADE_IN:
        setItemAnimator(new FadeItemAnimator());
        return;
      case ANIM_SLIDE_IN_RTL:
        setItemAnimator(new AdItemAnimator(3));
        return;
      case ANIM_SLIDE_IN_LTR:
        setItemAnimator(new AdItemAnimator(2));
        return;
      case ANIM_NONE:
        setItemAnimator(new AdItemAnimator(1));
        return;
      default:
        setItemAnimator(new AdItemAnimator(0));
        return;
    }
  }

  public void setContentType(int contentType) {
    // Only stores the type; nothing here rebinds existing items, and the three layout setters
    // below behave the same way.
    if (this.contentType != contentType) {
      this.contentType = contentType;
    }
  }

  public void setCustomBothLayoutId(int customLayout) {
    bothLayoutId = customLayout;
  }

  public void setCustomIconLayoutId(int customLayout) {
    iconLayoutId = customLayout;
  }

  public void setCustomTextLayoutId(int customLayout) {
    textLayoutId = customLayout;
  }

  public void load(boolean close) {
    // false is a no-op; true posts RemoveShimmerRunnable to the view's message queue, so it runs
    // after the current layout pass.
    if (!close) {
      return;
    }
    post(new RemoveShimmerRunnable(this, 8));
  }

  public final void startAdRotation() {
    if (rotationAnimator == null) {
      // Built once and reused: waits 10 s, then repeats 10 s cycles of 0 to 10000 indefinitely,
      // with listenerAdapter receiving its events.
      rotationAnimator = ValueAnimator.ofInt(0, (int) SHOW_DURATION);
      rotationAnimator.setDuration(SHOW_DURATION);
      rotationAnimator.setStartDelay(SHOW_DURATION);
      rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
      rotationAnimator.addListener(listenerAdapter);
    }
    // With no ads the animator is created but not started; the next ON_RESUME tries again.
    if (adList == null || adList.isEmpty()) {
      return;
    }
    try {
      rotationAnimator.start();
    } catch (Throwable th) {
    }
  }
}
