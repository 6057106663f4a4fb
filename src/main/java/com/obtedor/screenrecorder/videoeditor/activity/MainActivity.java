/*
 * Runs the app's main screen: a ViewPager with four tab views, built by the inner TabPagerAdapter
 * and stored in tabViews by position, kept in step with a BottomNavigationView through
 * onPageSelected and onNavigationItemSelected. The visibility of multiCheckButton also holds the
 * multi-select state. The toolbar handlers in onClick, the page-change methods and onBackPressed
 * read that state and then act on the tab view at currentTab. onCreate hides the pages behind a
 * permission panel until the required permissions are held, starts the recorder and floating
 * services, and runs the remote config on a new thread that fills the static promoConfig.
 * onConfigLoaded then offers an update or promo dialog from that config. Back presses show an exit
 * promo or an exit dialog whose native ad data is cached in exitAdData for later presses.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.WeakAlertDialog;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.services.FloatingRecorderService;
import com.obtedor.screenrecorder.videoeditor.services.FloatingScreenshotService;
import com.obtedor.screenrecorder.videoeditor.services.RecorderService;
import com.obtedor.screenrecorder.videoeditor.tabview.AbstractTabView;
import com.obtedor.screenrecorder.videoeditor.tabview.MyEditorTabView;
import com.obtedor.screenrecorder.videoeditor.tabview.MyScreenshotTabView;
import com.obtedor.screenrecorder.videoeditor.tabview.MySettingTabView;
import com.obtedor.screenrecorder.videoeditor.tabview.MyVideoTabView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.PermissionState;
import unnamed.ScreenshotItem;
import unnamed.ScreenshotAdapter;
import unnamed.ExitClickListener;
import unnamed.PermissionUtil;
import unnamed.AdType;
import unnamed.UncheckClickListener;
import unnamed.ScreenshotDeleteListener;
import unnamed.PromoInfo;
import unnamed.RemoteConfig;
import unnamed.DialogShowListener;
import unnamed.RatingChangeListener;
import unnamed.RatingDialogClickListener;
import unnamed.RestrictionChecker;
import unnamed.DisplayUtil;
import unnamed.OpenStoreListener;
import unnamed.ApiConfig;
import unnamed.CancelClickListener;
import unnamed.UpdateInfo;
import com.obtedor.screenrecorder.videoeditor.tabview.MyVideoTabView.VideoAdapter;
import unnamed.IntentUtil;
import unnamed.VideoDeleteListener;
import unnamed.PrefsUtil;
import unnamed.VideoItem;
import unnamed.JsonCache;
import unnamed.FormatUtil;
import unnamed.AdRequestParams;
import unnamed.PermissionChecker;
import unnamed.AdHelper;
import unnamed.AdCallback;
import unnamed.NativeAdLoader;
import unnamed.DeleteResultCallback;
import unnamed.NativeAdOptions;
import unnamed.NetworkUtil;
import unnamed.PermissionResultCallback;

public class MainActivity extends PermissionActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener,
        ViewPager.OnPageChangeListener,
        View.OnClickListener {

    /**
     * Set to true in onResume and to false in onDestroy only; onPause leaves it as it is, so it
     * stays true while the activity is paused or stopped.
     */
    public static boolean isRunning;
    /**
     * Assigned by loadConfig on the config thread and read by onConfigLoaded and onBackPressed,
     * which both check it for null before use.
     */
    public static RemoteConfig promoConfig;

    public View mainView;
    public View permissionView;
    public BottomNavigationView bottomNavigation;
    public ViewPager viewPager;
    public View toolbar;
    public TextView selectedCountText;
    public ImageView closeButton;
    /**
     * Its visibility is the selection state. VISIBLE means the page supports selection and
     * selection is off. INVISIBLE means selection mode is on and the toolbar is shown. GONE means
     * the current page has no selection.
     */
    public ImageView multiCheckButton;

    /**
     * Filled by TabPagerAdapter.instantiateItem with keys 0 to 3 and read through getTabView.
     * destroyItem only removes the view from its container, so an entry stays here after its page
     * is torn down.
     */
    public SparseArray<View> tabViews = new SparseArray<>(4);
    /**
     * Replaced on each back press that shows the exit layout; exitAdListener renders an ad only
     * while this dialog is showing, and onAdError dismisses it.
     */
    public WeakAlertDialog exitDialog;

    /**
     * Last position passed to onPageSelected; the toolbar actions in onClick and both mode methods
     * act on the tab view stored at this position.
     */
    public int currentTab;
    /**
     * Ad data from the last onAdShown, kept so a later back press can render it at once instead of
     * loading again.
     */
    public Object exitAdData;
    /**
     * True from the loadAd call in onBackPressed until onAdShown or onAdError, so repeated back
     * presses during a load do not start a second request.
     */
    public boolean exitAdLoading = false;

    /**
     * Receives the result of the exit-dialog ad load started in onBackPressed; onBackPressed also
     * calls onAdShown directly to replay cached data into a new dialog.
     */
    public final AdCallback exitAdListener = new AdCallback() {
        @Override
        public final void onAdShown(AdType adType, ViewGroup parentView, Object adData) {
            // A result can arrive after the activity is no longer usable, so it is dropped when
            // PermissionState.isActivityInvalid reports this activity.
            if (PermissionState.isActivityInvalid(MainActivity.this)) {
                return;
            }
            exitAdLoading = false;
            if (exitAdData != adData) {
                exitAdData = adData;
            }
            // If the exit dialog was closed before the ad arrived, nothing is drawn, but the data
            // stays in exitAdData for the next back press.
            if (exitDialog != null && exitDialog.isShowing()) {
                try {
                    // Existing ad views in parentView are destroyed before NativeAdLoader fills it
                    // with adData using the large exit layouts. Any exception is swallowed, so a
                    // rendering failure leaves the dialog without an ad rather than ending the
                    // activity.
                    AdHelper.destroyAdViews(parentView);
                    NativeAdOptions options = new NativeAdOptions();
                    options.madNativeLayout = R.layout.app_exit_ad_mad_native_large;
                    options.unifiedLayout = R.layout.app_exit_ad_unified_large;
                    options.reuseViews = true;
                    NativeAdLoader.load(MainActivity.this, parentView, options, adData);
                } catch (Throwable e) {
                }
            }
        }

        @Override
        public final void onAdError(AdType adType, ViewGroup parentView, String errorMessage) {
            if (PermissionState.isActivityInvalid(MainActivity.this)) {
                return;
            }
            // Clearing the flag lets the next back press try a new load. The exit dialog is then
            // dismissed and replaced by either a store dialog or a rating dialog.
            exitAdLoading = false;
            WeakAlertDialog.dismiss(exitDialog);
            // The store dialog is used only when RestrictionChecker.isRestricted returns false for
            // titleText, messageText and linkUrl. The block below also switches to the rating
            // dialog when linkUrl has no usable id query parameter.
            boolean useDefaultView = !RestrictionChecker.isRestricted(titleText, messageText, linkUrl);
            if (useDefaultView) {
                try {
                    // For a link without an id query parameter, getQueryParameter returns null; if
                    // FormatUtil.isEmpty reports that as empty, useDefaultView becomes false and
                    // the rating dialog is shown instead. The one-element array means the loop
                    // runs exactly once.
                    String[] storeIds = {Uri.parse(linkUrl).getQueryParameter("id")};
                    boolean isEmpty = true;
                    for (int i = 0; i < 1; i++) {
                        isEmpty = FormatUtil.isEmpty(storeIds[i]);
                        if (isEmpty) {
                            break;
                        }
                    }
                    if (isEmpty) {
                        useDefaultView = false;
                    }
                } catch (Throwable e) {
                }
            }
            if (useDefaultView) {
                // Store dialog: the negative button goes to CancelClickListener and the positive
                // button to OpenStoreListener, each given this activity.
                Dialog dialog = new WeakAlertDialog.Builder(MainActivity.this)
                        .setTitle(FormatUtil.getString(titleText))
                        .setMessage(FormatUtil.getString(messageText))
                        .setNegativeButton(android.R.string.cancel, new CancelClickListener(MainActivity.this))
                        .setPositiveButton(android.R.string.ok, new OpenStoreListener(MainActivity.this)).create();
                dialog.setOnShowListener(new DialogShowListener());

                // When forceUpdate is set, neither the back key nor a touch outside can close the
                // dialog, so only its two buttons close it.
                boolean isCancelable = !forceUpdate;
                dialog.setCanceledOnTouchOutside(isCancelable);
                dialog.setCancelable(isCancelable);

                dialog.show();
            } else {
                // ratingValue is reset to 0 so a rating from an earlier dialog does not carry
                // over; RatingChangeListener receives the bar's changes for this activity.
                ratingValue = 0f;
                View layout = getLayoutInflater().inflate(R.layout.dialog_layout_rate_view, null);
                ((RatingBar) layout.findViewById(R.id.rating_bar)).setOnRatingBarChangeListener(new RatingChangeListener(MainActivity.this));

                WeakAlertDialog dialog = new WeakAlertDialog.Builder(MainActivity.this).setView(layout).create();
                // One listener serves both the exit and the ok buttons and is given the dialog it
                // belongs to.
                RatingDialogClickListener ratingDialogClickListener = new RatingDialogClickListener(MainActivity.this, dialog);
                layout.findViewById(R.id.btn_exit).setOnClickListener(ratingDialogClickListener);
                layout.findViewById(R.id.btn_ok).setOnClickListener(ratingDialogClickListener);
                dialog.show();
            }
        }
    };

    /**
     * registerForActivityResult has to be called before the activity reaches STARTED; doing it in
     * field initializers meets that rule. The result goes to PermissionResultCallback with the
     * argument 5.
     */
    public final ActivityResultLauncher<IntentSenderRequest> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            new PermissionResultCallback(this, 5)
    );

    /**
     * Launched by the delete action in onClick on API 30 and above with a MediaStore delete
     * request; DeleteResultCallback receives the user's answer.
     */
    public ActivityResultLauncher<IntentSenderRequest> deleteLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new DeleteResultCallback(this));

    @Override
    public final void onPermissionGranted(int requestCode) {
        // Only request code 6003 is handled. onClick uses that code for the required-permission
        // request, and both onCreate and the btn_ok handler call this method directly with it when
        // the permissions are already held.
        if (requestCode != 6003) {
            return;
        }
        mainView.setVisibility(View.VISIBLE);
        permissionView.setVisibility(View.GONE);
        // The multi-check button appears only on pages 0 and 1, the video and screenshot tabs.
        multiCheckButton.setVisibility(viewPager.getCurrentItem() <= 1 ? View.VISIBLE : View.GONE);

        // The guideline screen opens only when overlay drawing is not allowed and
        // pref_skip_guideline in screen-record_preferences is false; a null preferences object
        // counts as not skipped.
        if (!PermissionChecker.canDrawOverlays(this)) {
            SharedPreferences prefs = getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
            boolean isGuidelineSkipped = prefs != null ? prefs.getBoolean("pref_skip_guideline", false) : false;
            if (!isGuidelineSkipped) {
                startActivity(new Intent(this, GuidelineActivity.class));
            }
        }
    }

    /**
     * SparseArray.get returns null for a position that has not been instantiated yet; callers
     * treat null, or a view of another type, as nothing to do.
     */
    public final View getTabView(int tabPosition) {
        try {
            return tabViews.get(tabPosition);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Shows the selected-item count in the toolbar; any failure from setText is ignored.
     */
    public final void updateCount(int count) {
        if (selectedCountText != null) {
            try {
                selectedCountText.setText(String.valueOf(count));
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Used for the exit promo from onBackPressed, with isBackDialog true, and the startup promo
     * from onConfigLoaded, with false. The dialog cannot be cancelled, so its buttons are the only
     * way out. The cancel button is shown only in the back variant, and exit finishes the activity
     * only in the back variant.
     */
    public final void showPromoDialog(final PromoInfo promoInfo, final boolean isBackDialog) {
        TextView titleView = (TextView) getLayoutInflater().inflate(R.layout.layout_promo_title, null);
        View contentView = getLayoutInflater().inflate(R.layout.layout_promo_content, null);

        ImageView iconView = (ImageView) contentView.findViewById(R.id.promo_icon);
        TextView nameView = (TextView) contentView.findViewById(R.id.promo_title);
        TextView publisherView = (TextView) contentView.findViewById(R.id.promo_puslisher);
        ImageView coverView = (ImageView) contentView.findViewById(R.id.promo_cover);
        TextView descriptionView = (TextView) contentView.findViewById(R.id.promo_body);
        TextView exitView = (TextView) contentView.findViewById(R.id.promo_button_exit);
        TextView cancelView = (TextView) contentView.findViewById(R.id.promo_button_cancel);
        TextView okView = (TextView) contentView.findViewById(R.id.promo_button_install);

        exitView.setText(R.string.dialog_button_exit);
        okView.setText(R.string.dialog_button_ok);

        cancelView.setVisibility(isBackDialog ? View.VISIBLE : View.GONE);
        // The title and body go through FormatUtil.getString, while the publisher text is set as
        // it is.
        nameView.setText(FormatUtil.getString(promoInfo.title));
        publisherView.setText(promoInfo.publisher);
        descriptionView.setText(FormatUtil.getString(promoInfo.body));

        // Glide is bound to the application context, so these image loads follow the application
        // lifecycle rather than this activity's.
        RequestManager imageManager = Glide.with(getApplicationContext());
        imageManager.asDrawable().load(promoInfo.iconUrl).into(iconView);
        imageManager.asDrawable().load(promoInfo.coverUrl).into(coverView);

        AlertDialog dialog = new AlertDialog.Builder(this).setCustomTitle(titleView).setView(contentView)
                .setCancelable(false)
                .create();

        View.OnClickListener promoClick = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                switch (v.getId()) {
                    case R.id.promo_button_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.promo_button_exit:
                        try {
                            dialog.dismiss();
                        } catch (Throwable e) {
                        }
                        if (isBackDialog) {
                            MainActivity.this.finish();
                        }
                        break;
                    // Install, cover, icon and title all open promoInfo.link and leave the dialog
                    // open.
                    case R.id.promo_button_install:
                    case R.id.promo_cover:
                    case R.id.promo_icon:
                    case R.id.promo_title:
                        MainActivity.this.openUrl(promoInfo.link);
                        break;
                    default:
                        break;
                }
            }
        };
        iconView.setOnClickListener(promoClick);
        nameView.setOnClickListener(promoClick);
        coverView.setOnClickListener(promoClick);
        exitView.setOnClickListener(promoClick);
        okView.setOnClickListener(promoClick);
        cancelView.setOnClickListener(promoClick);

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Shows the update dialog at once when forceUpdate is true. Otherwise it shows only when the
     * promo interval has passed since the time stored under key_promo_ttl.
     */
    public final void showUpdateDialog(final UpdateInfo updateInfo, boolean forceUpdate) {
        if (!forceUpdate) {
            long lastUpdateTime;
            SharedPreferences prefs = getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
            if (prefs != null) {
                lastUpdateTime = prefs.getLong("key_promo_ttl", 0);
            } else {
                lastUpdateTime = 0;
            }

            // A promoInterval of 0 or less falls back to 30 * 60 * 1000 = 1,800,000 ms, which is
            // 30 minutes.
            int updateTime = updateInfo.promoInterval <= 0 ? 30 * 60 * 1000 : updateInfo.promoInterval;
            // && binds tighter than ||, so this reads (stored time >= 0 and elapsed >= interval)
            // or updateInfo.forceUpdate. Example: last shown 20 minutes ago gives 1,200,000 ms,
            // less than 1,800,000, so nothing shows unless updateInfo.forceUpdate is set.
            if (lastUpdateTime >= 0 && (System.currentTimeMillis() - lastUpdateTime) >= updateTime || updateInfo.forceUpdate) {
                long timeNow = System.currentTimeMillis();
                SharedPreferences ttlPrefs = getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
                if (ttlPrefs != null) {
                    ttlPrefs.edit().putLong("key_promo_ttl", timeNow).apply();
                }
                // onConfigLoaded's promo path uses the same key_promo_ttl timestamp, so showing
                // either the update dialog or the promo postpones both.
                forceUpdate = true;
            }
        }

        if (forceUpdate) {
            WeakAlertDialog.Builder builder = new WeakAlertDialog.Builder(MainActivity.this);
            // A forced update cannot be cancelled and has no later button; the update button opens
            // updateInfo.link without dismissing.
            builder.setCancelable(!updateInfo.forceUpdate)
                    .setTitle(FormatUtil.getString(updateInfo.title))
                    .setMessage(FormatUtil.getString(updateInfo.message))
                    .setPositiveButton(R.string.dialog_button_update, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.openUrl(updateInfo.link);
                        }
                    });

            if (!updateInfo.forceUpdate) {
                builder.setNegativeButton(R.string.dialog_button_later, null);
            }

            Dialog dialog = builder.create();
            dialog.setOnShowListener(new DialogShowListener());
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Called by onPageSelected for pages 0 and 1. If selection mode was on when the user left for
     * another page, the button is still INVISIBLE, so the toolbar and primary status-bar colour
     * come back. If the user arrives from page 2 or 3 with selection off, the button is GONE and
     * becomes VISIBLE.
     */
    public final void enterMultiCheckMode() {
        try {
            if (multiCheckButton.getVisibility() == View.INVISIBLE) {
                int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
                try {
                    Window window = getWindow();
                    if (window != null) {
                        window.setStatusBarColor(colorPrimary);
                    }
                } catch (Throwable e) {
                }
                toolbar.setVisibility(View.VISIBLE);
            } else if (multiCheckButton.getVisibility() == View.GONE) {
                multiCheckButton.setVisibility(View.VISIBLE);
            }

            View tabView = getTabView(currentTab);
            if (tabView != null) {
                int selectedCount = 0;

                if (tabView instanceof MyScreenshotTabView) {
                    MyScreenshotTabView screenshotTab = (MyScreenshotTabView) tabView;
                    selectedCount = screenshotTab.getCountSelected();

                    // The new tab shows its check boxes only when selection mode carries over from
                    // the previous page.
                    boolean showMultiCheck = multiCheckButton.getVisibility() == View.INVISIBLE;
                    screenshotTab.setShowMultiCheck(showMultiCheck);

                    // The reloadNeeded flag, set under the tab's lock, prevents posting
                    // the ad load twice. removeCallbacks also drops any load already queued.
                    synchronized (screenshotTab) {
                        if (!screenshotTab.reloadNeeded && screenshotTab.adLayout != null) {
                            screenshotTab.reloadNeeded = true;
                            screenshotTab.mainHandler.removeCallbacks(screenshotTab.showAdRunnable);
                            screenshotTab.mainHandler.post(screenshotTab.showAdRunnable);
                        }
                    }
                } else if (tabView instanceof MyVideoTabView) {
                    MyVideoTabView videoTab = (MyVideoTabView) tabView;
                    selectedCount = videoTab.getCountSelected();

                    boolean showMultiCheck = multiCheckButton.getVisibility() == View.INVISIBLE;
                    videoTab.setShowMultiCheck(showMultiCheck);
                }
                // The count comes from the tab now shown; it stays 0 when the view is neither a
                // screenshot nor a video tab.
                updateCount(selectedCount);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Called by onPageSelected for pages 2 and 3. With selection on, only the toolbar is hidden
     * and the status bar turns white, and the button stays INVISIBLE. That way enterMultiCheckMode
     * brings selection mode back on return to page 0 or 1; otherwise the button is hidden with
     * GONE.
     */
    public final void exitMultiCheckMode() {
        try {
            if (multiCheckButton.getVisibility() == View.INVISIBLE) {
                try {
                    Window window = getWindow();
                    if (window != null) {
                        window.setStatusBarColor(Color.WHITE);
                    }
                } catch (Throwable th) {
                }
                toolbar.setVisibility(View.GONE);
            } else {
                multiCheckButton.setVisibility(View.GONE);
            }

            View tabView = getTabView(currentTab);
            if (tabView != null) {
                // The editor tab's ad load is posted once, guarded by its loaded flag under the
                // tab's lock, and only when page 2 is current.
                if (currentTab == 2 && tabView instanceof MyEditorTabView) {
                    MyEditorTabView editorTab = (MyEditorTabView) tabView;
                    synchronized (editorTab) {
                        if (!editorTab.loaded && editorTab.adLayout != null) {
                            editorTab.loaded = true;
                            editorTab.handler.removeCallbacks(editorTab.showAdRunnable);
                            editorTab.handler.post(editorTab.showAdRunnable);
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // currentTab is set first because enterMultiCheckMode and exitMultiCheckMode look up the
        // tab view through it.
        currentTab = position;

        // Pages 0 and 1 select the camera and sc items and enter multi-check mode; pages 2 and 3
        // select the editor and settings items and exit it. Any other position only updates
        // currentTab.
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position == 3) {
                        bottomNavigation.setSelectedItemId(R.id.action_nav_settings);
                        exitMultiCheckMode();
                        return;
                    }
                    return;
                }
                bottomNavigation.setSelectedItemId(R.id.action_nav_editor);
                exitMultiCheckMode();
                return;
            }
            bottomNavigation.setSelectedItemId(R.id.action_nav_sc);
            enterMultiCheckMode();
            return;
        }
        bottomNavigation.setSelectedItemId(R.id.action_nav_camera);
        enterMultiCheckMode();
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // A tap on a navigation item selects its page; onPageSelected then updates the toolbar.
        int itemId = item.getItemId();
        // Items other than settings, editor and sc map to page 0. setSelectedItemId in
        // onPageSelected can lead back here, and the equality check stops that round trip, because
        // the page is already current.
        int page = itemId == R.id.action_nav_settings ? 3 : itemId == R.id.action_nav_editor ? 2 : itemId == R.id.action_nav_sc ? 1 : 0;
        if (viewPager.getCurrentItem() != page) {
            viewPager.setCurrentItem(page);
        }
        return true;
    }

    /**
     * Required by ViewPager.OnPageChangeListener; scroll state is not used.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Required by ViewPager.OnPageChangeListener; scroll offsets are not used.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 8008 is handled, and only when page 3 holds a MySettingTabView; if
        // that page was never instantiated, getTabView returns null and nothing happens.
        if (!PermissionState.isActivityInvalid(this) && requestCode == 8008) {
            View tabView = getTabView(3);
            if (tabView instanceof MySettingTabView) {
                MySettingTabView settingTabView = (MySettingTabView) tabView;
                try {
                    // Overlay permission came back granted: hide the prompt and restore the floating recorder.
                    if (PermissionChecker.canDrawOverlays(settingTabView.activity)) {
                        View overlayPermissionView = settingTabView.childPermission;
                        if (overlayPermissionView != null) {
                            overlayPermissionView.setVisibility(View.GONE);
                        }
                        if (PrefsUtil.isFloatingRecorderEnabled(settingTabView.activity)) {
                            FloatingRecorderService.setServiceVisible(settingTabView.activity, true);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views found below are in activity_main; the permission panel and the main view share
        // the screen, and only one is visible at a time.
        setContentView(R.layout.activity_main);

        mainView = findViewById(R.id.main_view);
        permissionView = findViewById(R.id.permission_view);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);

        toolbar = findViewById(R.id.toolbar);
        selectedCountText = (TextView) findViewById(R.id.text_selected);
        closeButton = (ImageView) findViewById(R.id.img_close);
        multiCheckButton = (ImageView) findViewById(R.id.img_multi_check);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.img_delete).setOnClickListener(this);
        findViewById(R.id.img_share).setOnClickListener(this);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        multiCheckButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        String action = null;
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
        }
        // Starting with the MAIN_SETTINGS action opens the settings page (3); any other or missing
        // action opens page 0.
        int index = FormatUtil.matches(action, "com.obtedor.screenrecorder.videoeditor.MAIN_SETTINGS") ? 3 : 0;
        // With four pages and an offscreen limit of 4, all four pages are created and kept, so
        // getTabView can find any tab, including the settings tab that onActivityResult needs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new TabPagerAdapter());
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(index);
        // Visibility set here can be overridden straight away: missing permissions hide the button
        // again, and onPermissionGranted sets it again.
        multiCheckButton.setVisibility(index <= 1 ? View.VISIBLE : View.GONE);

        if (!PermissionUtil.hasPermissions(this, PermissionActivity.getRequiredPermissions())) {
            mainView.setVisibility(View.GONE);
            multiCheckButton.setVisibility(View.GONE);
            permissionView.setVisibility(View.VISIBLE);
        } else {
            // When the permissions are already held, the same path as a granted request runs,
            // including the guideline check.
            onPermissionGranted(6003);
        }

        // ContextCompat.startForegroundService starts RecorderService with the START_FOREGROUND
        // action on every creation of this activity.
        Intent serviceIntent = new Intent(this, RecorderService.class);
        serviceIntent.setAction("com.obtedor.screenrecorder.videoeditor.START_FOREGROUND");
        ContextCompat.startForegroundService(this, serviceIntent);

        if (PrefsUtil.isFloatingScreenshotEnabled(this)) {
            FloatingScreenshotService.toggleService(this, true);
        }

        if (PrefsUtil.isFloatingRecorderEnabled(this)) {
            FloatingRecorderService.setServiceVisible(this, true);
        }

        // configRunnable runs on its own thread; loadConfig does blocking network and file I/O,
        // which Android does not allow on the main thread.
        new Thread(configRunnable).start();

    }

    @Override
    public final void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The pager can be null if a new intent arrives before onCreate has set it up; any other
        // action than the two below leaves the page unchanged.
        if (intent != null && viewPager != null) {
            try {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "com.obtedor.screenrecorder.videoeditor.OPEN_APP": {
                            viewPager.setCurrentItem(0);
                            break;
                        }
                        case "com.obtedor.screenrecorder.videoeditor.MAIN_SETTINGS": {
                            viewPager.setCurrentItem(3);
                            break;
                        }
                    }
                }
            } catch (Throwable th) {
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    public final void onBackPressed() {
        // A visible toolbar means selection mode is on, so back behaves like the close button: it
        // leaves selection mode, or asks first when items are selected.
        if (toolbar.getVisibility() == View.VISIBLE) {
            onClick(closeButton);
        } else {
            PromoInfo promoInfo = null;
            if (promoConfig != null) {
                promoInfo = promoConfig.exitPromo;
            }
            // The exit promo replaces the exit dialog only when promoConfig has one and its
            // package is not installed.
            if (promoInfo != null && !IntentUtil.isInstalled(this, promoInfo.packageName)) {
                showPromoDialog(promoInfo, true);
                return;
            }
            View layout = getLayoutInflater().inflate(R.layout.dialog_layout_exit_app, null);
            // The exit dialog cannot be cancelled, so only btn_exit and btn_close, both handled by
            // ExitClickListener, close it.
            exitDialog = new WeakAlertDialog.Builder(MainActivity.this).setView(layout).setCancelable(false).create();
            ExitClickListener exitClickListener = new ExitClickListener(MainActivity.this);
            layout.findViewById(R.id.btn_exit).setOnClickListener(exitClickListener);
            layout.findViewById(R.id.btn_close).setOnClickListener(exitClickListener);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
            FrameAdLayout frameAdLayout = (FrameAdLayout) layout.findViewById(R.id.parent_ad_view);
            // The shimmer timeout and showNativeAd prepare the template view before the ad data
            // arrives.
            frameAdLayout.setDefaultShimmerTimeout();
            NativeAdOptions options = new NativeAdOptions();
            options.madNativeLayout = R.layout.app_exit_ad_mad_native_large;
            options.unifiedLayout = R.layout.app_exit_ad_unified_large;
            options.reuseViews = true;
            DisplayUtil.showNativeAd(this, frameAdLayout.getTemplateView(), 3, true, options, null);
            // Cached ad data is replayed into the new dialog's view at once. With no cache and no
            // load in progress, a new load starts. With a load already in progress, this dialog
            // gets the ad only if the load finishes while it is showing.
            if (exitAdData != null) {
                exitAdListener.onAdShown(AdType.DEFAULT, frameAdLayout.getMonetizeView(), exitAdData);
            } else if (!exitAdLoading) {
                exitAdLoading = true;
                loadAd(frameAdLayout.getMonetizeView(), new AdRequestParams(), exitAdListener);
            }
        }
    }

    /**
     * Handles the permission button and the toolbar's close, delete, multi-check and share
     * buttons; each toolbar action works on the tab view at currentTab.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.btn_ok: {
                if (PermissionUtil.hasPermissions(this, PermissionActivity.getRequiredPermissions())) {
                    onPermissionGranted(6003);
                } else {
                    // When the system would show a rationale, the permissions are requested again
                    // with code 6003, which is possible only on API 23 and above; otherwise
                    // requestPermissionFlow(null) takes over.
                    if (PermissionUtil.shouldShowRationale(this, PermissionActivity.getRequiredPermissions())) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ActivityCompat.requestPermissions(this, PermissionActivity.getRequiredPermissions(), 6003);
                        }
                    } else {
                        requestPermissionFlow(null);
                    }
                }
                return;
            }
            case R.id.img_close: {
                View tabView = getTabView(currentTab);
                if (tabView != null) {
                    if (tabView instanceof MyScreenshotTabView) {
                        MyScreenshotTabView screenshotTab = (MyScreenshotTabView) tabView;
                        // With nothing selected, selection mode ends at once: the button comes
                        // back VISIBLE, the toolbar hides and the status bar turns white.
                        if (screenshotTab.getCountSelected() == 0) {
                            screenshotTab.setShowMultiCheck(false);
                            try {
                                multiCheckButton.setVisibility(View.VISIBLE);
                                toolbar.setVisibility(View.GONE);
                                Window window = getWindow();
                                if (window != null) {
                                    window.setStatusBarColor(Color.WHITE);
                                }
                            } catch (Throwable ignored) {
                            }
                            return;
                        }
                    } else if (tabView instanceof MyVideoTabView) {
                        MyVideoTabView videoTab = (MyVideoTabView) tabView;
                        if (videoTab.getCountSelected() == 0) {
                            videoTab.setShowMultiCheck(false);
                            try {
                                multiCheckButton.setVisibility(View.VISIBLE);
                                toolbar.setVisibility(View.GONE);
                                Window window = getWindow();
                                if (window != null) {
                                    window.setStatusBarColor(Color.WHITE);
                                }
                            } catch (Throwable ignored) {
                            }
                            return;
                        }
                    }

                    // Reached when items are selected, or when the tab is of neither type;
                    // UncheckClickListener gets the tab to act on if the user confirms.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.mp_title_uncheck)
                            .setMessage(R.string.mp_message_uncheck)
                            .setNegativeButton(R.string.mp_button_cancel, null)
                            .setPositiveButton(R.string.mp_button_uncheck, new UncheckClickListener(this, tabView)).show();
                    return;
                }
                return;
            }
            case R.id.img_delete: {
                View tabView = getTabView(currentTab);
                if (tabView != null) {
                    if (tabView instanceof MyScreenshotTabView) {
                        MyScreenshotTabView screenshotTab = (MyScreenshotTabView) tabView;
                        if (screenshotTab.getCountSelected() > 0) {
                            // Android 11+ requires a MediaStore delete request the user confirms.
                            if (Build.VERSION.SDK_INT >= 30) {
                                if (screenshotTab.adapter != null) {
                                    // The URI list is rebuilt on each tap, so it holds only the
                                    // current selection.
                                    screenshotTab.selectedUris = new ArrayList<>();
                                    ScreenshotAdapter adapter = screenshotTab.adapter;
                                    ArrayList<String> selected = adapter.selected;
                                    int itemCount = adapter.getItemCount();
                                    // Collects the URIs of items whose path is in selected, so
                                    // the request contains only selected items still present in
                                    // the adapter.
                                    for (int i = 0; i < itemCount; i++) {
                                        ScreenshotItem item = (ScreenshotItem) screenshotTab.adapter.getItem(i);
                                        if (item != null && selected.contains(item.path)) {
                                            screenshotTab.selectedUris.add(item.uri());
                                        }
                                    }

                                    Context context = screenshotTab.activity;
                                    // The cast needs the tab's activity to be a MainActivity; the
                                    // result of the system confirmation goes to deleteLauncher's
                                    // DeleteResultCallback.
                                    ActivityResultLauncher<IntentSenderRequest> launcher = ((MainActivity) context).deleteLauncher;
                                    ContentResolver contentResolver = context.getContentResolver();
                                    List<Uri> uris = screenshotTab.selectedUris;
                                    // MediaStore.createDeleteRequest exists from API 30, which is
                                    // why this branch is guarded by SDK_INT >= 30.
                                    IntentSender intentSender = MediaStore.createDeleteRequest(contentResolver, uris)
                                            .getIntentSender();
                                    launcher.launch(new IntentSenderRequest.Builder(intentSender).build());
                                }
                            } else {
                                // Below API 30, the app asks for confirmation itself, and
                                // ScreenshotDeleteListener does the delete when the user confirms.
                                new AlertDialog.Builder(screenshotTab.activity)
                                        .setTitle(R.string.dialog_title_multi_delete)
                                        .setMessage(R.string.dialog_message_multi_delete_permanently)
                                        .setNegativeButton(R.string.dialog_button_exit, null)
                                        .setPositiveButton(R.string.dialog_button_delete, new ScreenshotDeleteListener(screenshotTab)).show();
                            }
                            return;

                        }
                    } else if (tabView instanceof MyVideoTabView) {
                        MyVideoTabView videoTab = (MyVideoTabView) tabView;
                        if (videoTab.deleteEnabled && videoTab.getCountSelected() > 0) {
                            // deleteEnabled is cleared before the delete starts, on both API
                            // paths, so a tap while a request is open is ignored.
                            videoTab.deleteEnabled = false;
                            if (Build.VERSION.SDK_INT >= 30) {
                                if (videoTab.adapter != null) {
                                    videoTab.selectedUris = new ArrayList<>();
                                    VideoAdapter adapter = videoTab.adapter;
                                    ArrayList<String> selectedKeys = adapter.selectedKeys;
                                    int itemCount = adapter.getItemCount();
                                    for (int i = 0; i < itemCount; i++) {
                                        VideoItem item = videoTab.adapter.getItem(i);
                                        if (item != null && selectedKeys.contains(item.path)) {
                                            videoTab.selectedUris.add(item.uri());
                                        }
                                    }

                                    Context context = videoTab.activity;
                                    ActivityResultLauncher<IntentSenderRequest> launcher = ((MainActivity) context).deleteLauncher;
                                    ContentResolver contentResolver = context.getContentResolver();
                                    List<Uri> uris = videoTab.selectedUris;
                                    IntentSender intentSender = MediaStore.createDeleteRequest(contentResolver, uris)
                                            .getIntentSender();
                                    launcher.launch(new IntentSenderRequest.Builder(intentSender).build());
                                }
                            } else {
                                new AlertDialog.Builder(videoTab.activity)
                                        .setTitle(R.string.dialog_title_multi_delete)
                                        .setMessage(R.string.dialog_message_multi_delete_permanently)
                                        .setNegativeButton(R.string.dialog_button_exit, null)
                                        .setPositiveButton(R.string.dialog_button_delete, new VideoDeleteListener(videoTab))
                                        .setOnDismissListener(dialog -> videoTab.deleteEnabled = true).show();
                            }
                            return;

                        }
                    }
                }
                return;
            }
            // Turns selection mode on for the current tab: the button becomes INVISIBLE, the
            // toolbar appears in the primary colour, and the count shows what is already selected.
            case R.id.img_multi_check: {
                View tabView = getTabView(currentTab);
                if (tabView != null) {
                    multiCheckButton.setVisibility(View.INVISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                    int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
                    try {
                        Window window = getWindow();
                        if (window != null) {
                            window.setStatusBarColor(colorPrimary);
                        }
                    } catch (Throwable ignored) {
                    }

                    int selectedCount = 0;
                    if (tabView instanceof MyScreenshotTabView) {
                        MyScreenshotTabView screenshotTab = (MyScreenshotTabView) tabView;
                        screenshotTab.setShowMultiCheck(true);
                        selectedCount = screenshotTab.getCountSelected();
                    } else if (tabView instanceof MyVideoTabView) {
                        MyVideoTabView videoTab = (MyVideoTabView) tabView;
                        videoTab.setShowMultiCheck(true);
                        selectedCount = videoTab.getCountSelected();
                    }
                    updateCount(selectedCount);
                }
                return;
            }
            case R.id.img_share: {
                View tabView = getTabView(currentTab);
                if (tabView != null) {
                    if (tabView instanceof MyScreenshotTabView) {
                        MyScreenshotTabView screenshotTab = (MyScreenshotTabView) tabView;
                        if (screenshotTab.adapter != null) {
                            ArrayList<String> selected = screenshotTab.adapter.selected;
                            if (!selected.isEmpty()) {
                                screenshotTab.shareFiles("image/*", selected);
                                return;
                            }
                            return;

                        }
                    } else if (tabView instanceof MyVideoTabView) {
                        MyVideoTabView videoTab = (MyVideoTabView) tabView;
                        if (videoTab.adapter != null) {
                            ArrayList<String> selectedKeys = videoTab.adapter.selectedKeys;
                            if (!selectedKeys.isEmpty()) {
                                videoTab.shareFiles("video/*", selectedKeys);
                                return;
                            }
                            return;

                        }
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Sets promoConfig from the remote endpoint when the cached copy is stale and the network is
     * up, or from the cached file otherwise. The server response is written to the cache before it
     * is parsed.
     */
    @Override
    public final void loadConfig() {
        Context appContext = getApplicationContext();
        // The language of the default locale, a fixed version_code and the package name are added
        // to ApiConfig.baseUrl, so each language gets its own URL and its own cache entry.
        String url = ApiConfig.baseUrl + "/api/action/?action_id=1001&hl=" + Locale.getDefault().getLanguage()
                + "&version_code=16&pkg=com.obtedor.screenrecorder.videoeditor";
        // The cache file name is what FormatUtil.md5 returns for the full URL.
        String cacheName = FormatUtil.md5(url);
        JsonCache cache = new JsonCache(appContext, cacheName);
        if (cacheName == null || appContext == null) {
            throw new NullPointerException("jsonName or context must be not null");
        }
        File cacheFile = new File(appContext.getCacheDir(), cacheName);
        long lastModified;
        if (cacheFile.exists()) {
            lastModified = cacheFile.lastModified();
        } else {
            lastModified = 0L;
        }
        Context cacheContext = cache.context;
        long requestTtl = cacheContext != null
                ? PreferenceManager.getDefaultSharedPreferences(cacheContext).getLong("key_request_ttl", 0L) : 0L;
        // expired is 0 only when a cache file exists and is younger than key_request_ttl. Example:
        // a file 10 minutes old (600,000 ms) with a TTL of 3,600,000 ms is fresh. With a stored
        // TTL of 0, the cache always counts as expired.
        int expired = lastModified > 0L && System.currentTimeMillis() - lastModified < requestTtl ? 0 : 1;
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(cache.context);
        FileOutputStream stream = null;
        JSONObject cachedJson = null;

        // Refresh from the server only when the cached copy has expired and the network is up.
        if (expired != 0 && networkAvailable) {
            String body;
            try {
                // Both the connect and read timeouts are 20,000 ms, so a stalled server can hold
                // this thread for about 40 seconds before the cache is used.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("User-Agent", "APP_CAT_FACE");
                connection.setDoInput(true);
                connection.setReadTimeout(20000);
                connection.setConnectTimeout(20000);
                connection.connect();
                // Any status other than 200, and any exception, leaves body null, which leads to
                // the cached copy below.
                if (connection.getResponseCode() == 200) {
                    body = AdHelper.readStream(connection.getInputStream());
                } else {
                    body = null;
                }
            } catch (Throwable e) {
                body = null;
            }
            JSONObject response;
            try {
                if (!TextUtils.isEmpty(body)) {
                    response = new JSONObject(body);
                } else {
                    response = null;
                }
            } catch (Throwable e) {
                response = null;
            }
            // Only a JSON body whose status field is 1 is saved and used; any other response falls
            // through to the cached copy.
            if (response != null && response.optInt("status") == 1) {
                String json = response.toString();
                Context writeContext = cache.context;
                if (writeContext != null && json != null) {
                    String jsonName = cache.jsonName;
                    if (jsonName != null) {
                        try {
                            if (!writeContext.getCacheDir().exists()) {
                                writeContext.getCacheDir().mkdir();
                            }
                            // The file is overwritten with the whole response as UTF-8, and the
                            // stream is closed in finally even when the write fails.
                            stream = new FileOutputStream(new File(writeContext.getCacheDir(), jsonName));
                            stream.write(json.getBytes(StandardCharsets.UTF_8));
                            stream.flush();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        } finally {
                            AdHelper.closeOutputStream(stream);
                        }
                    }
                }
                promoConfig = cache.parse(response);
                // Returning here skips the cache read, so a fresh server answer always wins over
                // the file.
                return;
            }
        }

        // Fall back to the cached response.
        Context readContext = cache.context;
        String jsonName = cache.jsonName;
        String cachedBody;
        try {
            if (!readContext.getCacheDir().exists()) {
                readContext.getCacheDir().mkdir();
            }
            File file = new File(readContext.getCacheDir(), jsonName);
            if (file.exists() && file.canRead()) {
                cachedBody = AdHelper.readStream(new FileInputStream(file));
            } else {
                cachedBody = null;
            }
        } catch (Throwable e) {
            cachedBody = null;
        }
        try {
            if (!TextUtils.isEmpty(cachedBody)) {
                cachedJson = new JSONObject(cachedBody);
            }
        } catch (Throwable e) {
        }
        promoConfig = cache.parse(cachedJson);
    }

    @Override
    public final void onConfigLoaded() {
        // Runs after the config load; nothing here happens when promoConfig or its updateInfo is
        // null.
        super.onConfigLoaded();
        if (promoConfig != null) {
            final UpdateInfo updateInfo = promoConfig.updateInfo;
            if (updateInfo == null) {
                return;
            }

            try {
                Context appContext = getApplicationContext();

                long requestTtl = updateInfo.requestTtl;
                if (appContext != null) {
                    // commit writes requestTtl at once; loadConfig reads key_request_ttl on its
                    // next run to decide whether the cache is still fresh.
                    PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                            .putLong("key_request_ttl", requestTtl).commit();
                }

                // When offersUpdate says no update applies, the startup promo is shown instead. It
                // needs a promo whose package is not installed, and it is limited by the same
                // key_promo_ttl interval as showUpdateDialog.
                if (!offersUpdate(updateInfo)) {
                    PromoInfo promoInfo = promoConfig.promo;
                    if (promoInfo != null && !IntentUtil.isInstalled(appContext, promoInfo.packageName)) {
                        long lastUpdateTime;
                        SharedPreferences prefs = appContext.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
                        if (prefs != null) {
                            lastUpdateTime = prefs.getLong("key_promo_ttl", 0);
                        } else {
                            lastUpdateTime = 0;
                        }

                        int updateTime = updateInfo.promoInterval <= 0 ? 30 * 60 * 1000 : updateInfo.promoInterval;
                        // Example: with promoInterval 0, the default of 1,800,000 ms applies, so
                        // the promo shows again only after 30 minutes have passed since the stored
                        // time.
                        if (lastUpdateTime >= 0 && (System.currentTimeMillis() - lastUpdateTime) >= updateTime) {
                            long timeNow = System.currentTimeMillis();
                            SharedPreferences ttlPrefs = appContext.getSharedPreferences("screen-record_preferences", Context.MODE_PRIVATE);
                            if (ttlPrefs != null) {
                                ttlPrefs.edit().putLong("key_promo_ttl", timeNow).apply();
                            }
                            showPromoDialog(promoInfo, false);
                        }
                    }
                } else {
                    // The update dialog receives updateInfo.forceUpdate as its force flag, so an
                    // unforced update still goes through the interval check in showUpdateDialog.
                    showUpdateDialog(updateInfo, updateInfo.forceUpdate);
                }
            } catch (Throwable e) {
            }
        }
    }

    public final class TabPagerAdapter extends PagerAdapter {
        /**
         * Four empty titles; their count fixes the pager at four pages, and no titles are shown.
         */
        public final List<String> titles = Arrays.asList(new String[]{"", "", "", ""});

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the view from the pager; its entry in tabViews stays.
            container.removeView((View) object);
        }

        @Override
        public final int getCount() {
            return titles.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            AbstractTabView tabView = null;
            // Position 3 is settings, 2 the editor, 1 screenshots, and any other position the
            // video tab; the view is stored in tabViews before it is added, so getTabView can find
            // it by position.
            if (position == 3) {
                tabView = new MySettingTabView(MainActivity.this);
            } else if (position == 2) {
                tabView = new MyEditorTabView(MainActivity.this);
            } else if (position == 1) {
                tabView = new MyScreenshotTabView(MainActivity.this);
            } else {
                tabView = new MyVideoTabView(MainActivity.this);
            }

            try {
                tabViews.put(position, tabView);
            } catch (Throwable th) {
            }
            viewGroup.addView(tabView);
            return tabView;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }
    }
}
