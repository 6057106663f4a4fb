/*
 * Shows a selectable list of app languages next to a native ad, saves the chosen code, and then
 * restarts, shows an interstitial or hands off to onStartActivity. onCreate reads two launch
 * extras, sets up the done button and progress bar, and inflates a medium or large ad holder
 * picked by an A/B value. It then builds the adapter and calls initData to fill and preselect the
 * list. Unless ads are off, the done button stays hidden behind the progress bar until the native
 * ad loads or fails. attachBaseContext applies the saved locale before any resources are read.
 */
package androidx.appcompat.app.langsupport;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppOpenAdActivity;
import androidx.appcompat.mad.widget.FrameAdLayout;
import androidx.appcompat.recycler.CenterLinearLayoutManager;
import androidx.appcompat.recycler.WrapGridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AdConfig;
import unnamed.AdNetwork;
import unnamed.HashUtil;
import unnamed.InterstitialAdListener;
import unnamed.NativeAdListener;
import unnamed.NativeAdViewConfig;

public class AppLanguageActivity extends AppOpenAdActivity {

    /**
     * A/B key whose value picks the ad layout; any value other than AD_MEDIUM selects the large
     * one.
     */
    private static final String NATIVE_LANG_AD_SIZE = "NATIVE_LANG_AD_SIZE";
    private static final String AD_MEDIUM = "medium";
    private static final String AD_LARGE = "large";
    private static final String EVENT_NATIVE_ADS_LANGUAGE = "native_ads_language";
    /**
     * Marks a launch made to change an already chosen language: Done then calls onRestartApp and
     * Back calls finishActivityOnBackPress.
     */
    public final static String EXTRA_CHANGE_LANGUAGE = "extra_change_language";

    private AppLanguageAdapter adapter;
    private RecyclerView recyclerView;
    private View btnDone;
    private View progressBar;
    /**
     * Read from the "EXTRA_AD_SHOWED" launch extra; when true, Done uses showInterstitialAd
     * instead of showForceInterstitialAd.
     */
    private boolean mIsAdShowed = false;
    private boolean mIsChangeLanguage = false;
    /**
     * Set only when an interstitial started from this screen is displayed; isAdShowed combines it
     * with mIsAdShowed.
     */
    private boolean mIsCurrentAdShowed = false;
    /**
     * When true, the done button is shown at once in onCreate and the ad callbacks leave it alone.
     */
    private boolean mIsNoAds = false;

    /**
     * Both a load and an error reveal the done button, so the user can continue whether or not an
     * ad arrives.
     */
    private final NativeAdListener nativeAdListener = new NativeAdListener() {
        @Override
        public void onNAdError(AdNetwork network, ViewGroup container, String eMsg) {
            showButtonDone();
        }

        @Override
        public void onNAdLoaded(AdNetwork network, ViewGroup container, Object ad) {
            showButtonDone();
        }
    };

    /**
     * Starts the given class with EXTRA_CHANGE_LANGUAGE set; if that class is this activity or a
     * subclass, Done then calls onRestartApp and Back finishes.
     */
    public static void changeAppLanguage(Context context, Class<?> activityClazz) {
        Intent intent = new Intent(context, activityClazz)
                .putExtra(AppLanguageActivity.EXTRA_CHANGE_LANGUAGE, true);
        context.startActivity(intent);
    }

    private final View.OnClickListener doneClickListener = view -> onDoneClicked(view);


    /**
     * Builds the rows from two parallel string arrays, may shuffle them, then picks the row to
     * preselect and scroll to.
     */
    private void initData() {
        final Resources res = getResources();
        final String[] langName = res.getStringArray(R.array.language_display);
        final String[] langCode = res.getStringArray(R.array.language_code);

        // Only pairs present in both arrays become rows; for example 30 codes and 29 names give 29
        // rows.
        final int length = Math.min(langCode.length, langName.length);

        final ArrayList<Object> languages = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            languages.add(new AppLanguageModel(AppLanguageFlagUtil.getDrawableRes(langCode[i]), langName[i], langCode[i]));
        }

        if (isShuffleSupport()) {
            // only shuffle language items
            Collections.shuffle(languages);
        }

        // The scan stops at the saved language and also records the position of "en" as a
        // fallback. If the saved code matches nothing, contains ends false and en stays 0 when
        // "en" is absent. Example: saved "fr" at position 3 leaves index 3 and contains true.
        int index = 0;
        String currentLang = AppLanguageUtil.getLanguage(this);
        boolean contains = false;
        int en = 0;
        for (Object obj : languages) {
            AppLanguageModel model = (AppLanguageModel) obj;
            if (HashUtil.isEqual("en", model.getCode())) {
                en = index;
            }
            contains = HashUtil.isEqual(currentLang, model.getCode());
            if (contains) {
                break;
            }
            index++;
        }

        // The auto row is inserted at 0, so a found index moves down by one ("fr" at 3 becomes 4).
        // A saved code not in the list, such as "auto", selects the auto row. Without the auto
        // row, a missing code falls back to the position of "en".
        final boolean isAutoSupport = isAutoItemSupport();
        if (isAutoSupport) {
            languages.add(0, new AppLanguageModel(R.drawable.ic_flag_auto, getString(R.string.ap_label_language_auto), "auto"));
            index = contains ? (index + 1) : 0;
        } else {
            index = (contains) ? index : en;
        }

        // The adapter reads this index both when binding rows and when Done asks for the chosen
        // code.
        adapter.setCurrentLangIndex(index);
        adapter.refresh(languages);
        recyclerView.smoothScrollToPosition(index);
    }

    /**
     * The selected code is saved before any branch runs, so every path that follows already sees
     * the new language in preferences.
     */
    private void onDoneClicked(final View view) {
        AppLanguageUtil.setLanguage(this, adapter.getCurrentLangCode());

        // Closing the interstitial calls onStartActivity. Displaying it sets mIsCurrentAdShowed,
        // which feeds isAdShowed.
        final InterstitialAdListener listener = new InterstitialAdListener(this) {
            @Override
            public void onIAdClosed(AdNetwork network) {
                AppLanguageActivity.this.onStartActivity();
            }

            @Override
            public void onIAdDisplayed(AdNetwork network) {
                mIsCurrentAdShowed = true;
            }
        };

        // Change-language mode calls onRestartApp without any interstitial.
        if (mIsChangeLanguage) {
            onRestartApp();
        } else if (mIsAdShowed) {
            // Used when an ad was already shown before this screen opened.
            showInterstitialAd(listener, allowShowAdBackPress(0));
        } else {
            showForceInterstitialAd(listener);
        }
    }

    /**
     * Returns early in no-ads mode because onCreate already showed the button. Errors from
     * changing visibility are swallowed.
     */
    private void showButtonDone() {
        if (mIsNoAds) {
            return;
        }
        try {
            setVisibility(btnDone, View.VISIBLE);
            setVisibility(progressBar, View.GONE);
        } catch (Throwable e) {
        }
    }

    /**
     * Empty hook that subclasses override. It runs when the interstitial closes and on Back
     * outside change-language mode.
     */
    public void onStartActivity() {
    }

    /**
     * Empty hook that subclasses override. It runs when Done is pressed in change-language mode.
     */
    public void onRestartApp() {

    }

    /**
     * The saved locale is applied only after setLanguage has set the changed flag. applyNewLocale
     * updates the resources of newBase and returns that same context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        if (AppLanguageUtil.isLanguage(newBase)) {
            final String lang = AppLanguageUtil.getLanguage(newBase);
            final Context context = AppLanguageUtil.applyNewLocale(newBase, lang);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_lang_support);

        final Intent intent = getIntent();
        // Both flags are false when the intent is null or the extra is missing.
        mIsAdShowed = intent != null && intent.getBooleanExtra("EXTRA_AD_SHOWED", false);
        mIsChangeLanguage = intent != null && intent.getBooleanExtra(AppLanguageActivity.EXTRA_CHANGE_LANGUAGE, false);


        btnDone = findViewById(R.id.ivDone);
        btnDone.setOnClickListener(doneClickListener);
        progressBar = findViewById(R.id.langProgressBar);

        // Ads count as off when the shimmer is removed or premium is on. In that case the button
        // is visible immediately; otherwise it waits for nativeAdListener.
        mIsNoAds = isRemoveShimmer() || isPremiumEnable();

        if (mIsNoAds) {
            setVisibility(btnDone, View.VISIBLE);
            setVisibility(progressBar, View.GONE);
        } else {
            setVisibility(btnDone, View.GONE);
            setVisibility(progressBar, View.VISIBLE);
        }

        final FrameLayout adGroup = findViewById(R.id.adGroup);
        // Default is medium; any other value, not only "large", takes the large branch.
        final String adSize = getAbTesting(NATIVE_LANG_AD_SIZE, AD_MEDIUM);
        final boolean largeAd = !HashUtil.isEqual(adSize, AD_MEDIUM);
        if (largeAd) {
            View view = View.inflate(this, R.layout.ap_layout_native_language_large, adGroup);
            FrameAdLayout container = view.findViewById(R.id.adLangContainer);
            NativeAdViewConfig config = new NativeAdViewConfig();
            config.unifiedLayout = R.layout.ap_ad_language_unified_large;
            config.pangleLayout = R.layout.ap_ad_language_pangle_native_large;
            config.madLayout = R.layout.ap_ad_language_mad_native_large;
            config.adConfig = AdConfig.defaultConfig;
            config.showCloseButton = true;
            // The large config leaves autoRefresh and preloadAd unset, while the medium branch
            // turns both on.
            displayCustomNativeAdToView(container, config, nativeAdListener);
        } else {
            View view = View.inflate(this, R.layout.ap_layout_native_language_medium, adGroup);
            FrameAdLayout container = view.findViewById(R.id.adLangContainer);
            NativeAdViewConfig config = new NativeAdViewConfig();
            config.unifiedLayout = R.layout.ap_ad_language_unified_medium;
            config.pangleLayout = R.layout.ap_ad_language_pangle_native_medium;
            config.madLayout = R.layout.ap_ad_language_mad_native_medium;
            config.adConfig = AdConfig.defaultConfig;
            config.showCloseButton = true;
            config.autoRefresh = true;
            config.preloadAd = true;
            displayCustomNativeAdToView(container, config, nativeAdListener);
        }

        logEvent(EVENT_NATIVE_ADS_LANGUAGE);

        // The adapter and recyclerView must exist before initData, which uses both.
        adapter = new AppLanguageAdapter(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(adapter);
        initData();
    }

    /**
     * Returns a two-column grid when the A/B flag is on. Otherwise it returns a
     * CenterLinearLayoutManager, which is the one used by the smoothScrollToPosition call in
     * initData.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        final boolean isGridSupport = getAbTesting("GRID_ITEM_LANGUAGE", false);
        if (isGridSupport) {
            return new WrapGridLayoutManager(this, 2);
        }
        CenterLinearLayoutManager manager = new CenterLinearLayoutManager(this);
        manager.millisecondPerInch = 25.0F;
        return manager;
    }

    /**
     * True if an ad was shown before this screen opened or while it was open.
     */
    public boolean isAdShowed() {
        return mIsCurrentAdShowed || mIsAdShowed;
    }

    public boolean isAutoItemSupport() {
        return isAutoItemSupport(false);
    }

    /**
     * Reads the A/B flag that adds the leading auto row, falling back to defValue.
     */
    public boolean isAutoItemSupport(final boolean defValue) {
        return getAbTesting("SHOW_ITEM_AUTO_LANGUAGE", defValue);
    }

    public boolean isShuffleSupport() {
        return isShuffleSupport(false);
    }

    /**
     * Reads the A/B flag that shuffles the language rows, falling back to defValue.
     */
    public boolean isShuffleSupport(final boolean defValue) {
        return getAbTesting("SHUFFLE_ITEM_LANGUAGE", defValue);
    }

    /**
     * super is not called, so Back outside change-language mode only runs the onStartActivity
     * hook.
     */
    @Override
    public void onBackPressed() {
        if (mIsChangeLanguage) {
            finishActivityOnBackPress();
        } else {
            onStartActivity();
        }
    }

    /**
     * Passes whether an ad was already shown, which decides the interstitial call made on Done.
     */
    public static void startActivityLanguage(Context context, Class<?> activityClazz, boolean adShowed) {
        Intent intent = new Intent(context, activityClazz)
                .putExtra("EXTRA_AD_SHOWED", adShowed);
        context.startActivity(intent);
    }

    /**
     * Adds the extra to the caller's own Intent object before starting it.
     */
    public static void startActivityLanguage(Context context, Intent intent, boolean adShowed) {
        intent.putExtra("EXTRA_AD_SHOWED", adShowed);
        context.startActivity(intent);
    }

    public static void startChangeAppLanguage(Context context, Class<?> activityClazz) {
        changeAppLanguage(context, activityClazz);
    }
}
