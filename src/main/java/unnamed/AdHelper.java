/*
 * Collects static helpers for the ad layer: loading ad settings into the static AdConfig fields
 * from either a Context-backed source or a ConfigStore, inflating and binding native ad layouts,
 * tearing down ad views, and small formatting, parsing, stream-closing and argument-checking
 * utilities. Binding starts in createNativeAdView, which picks a layout by type and hands it to
 * one of three bind methods; each fills the same title, body and call-to-action views and
 * registers click targets on the NativeAdView. Both load methods pass each field's current value
 * as its fallback. The class also acts as a SampleStream that is always ready and yields only an
 * end-of-stream marker.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.widget.MediaView;
import androidx.appsupport.madnetwork.widget.NativeAdView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.common.util.VisibleForTesting;
import com.obtedor.screenrecorder.videoeditor.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

@VisibleForTesting
public class AdHelper implements SampleStream {
    /**
     * Two separate shared instances; the class holds no instance state, so both behave identically
     * when used as a SampleStream.
     */
    public static final AdHelper INSTANCE = new AdHelper();
    public static final AdHelper NO_OP = new AdHelper();
    public static boolean enabled;
    public static boolean active;

    /**
     * Tries an exact match first, then, only when ignoreCase is set, compares upper-case forms and
     * finally lower-cases of those upper-case forms, which also catches characters whose
     * upper-case forms differ but fold to the same lower case.
     */
    public static final boolean equalsChar(char a, char b, boolean ignoreCase) {
        return a == b
                || ignoreCase
                && (Character.toUpperCase(a) == Character.toUpperCase(b) || Character.toLowerCase(Character.toUpperCase(a)) == Character.toLowerCase(Character.toUpperCase(b)));
    }

    /**
     * Appends tenths of a second to the clock text, e.g. 61234 ms gives formatClock(61) = "01:01",
     * then 234 / 100 = 2, so "01:01.2"; the remaining milliseconds are truncated, not rounded.
     */
    public static String formatSecondsTenths(long millis) {
        return formatClock(millis / 1000L) + '.' + (int) (millis % 1000L / 100L);
    }

    /**
     * Splits whole seconds into hours, minutes and seconds; e.g. 3725 gives 1 hour, leaves 125,
     * then 2 minutes and 5 seconds, printed as "01:02:05", while 125 alone prints "02:05" because
     * the hour field is dropped when zero.
     */
    public static String formatClock(long seconds) {
        long hours = 0, minutes = 0;
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= hours * 3600;
        }
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        StringBuilder buffer = new StringBuilder(8);
        // Digits are formatted with the default locale, so their characters follow the device
        // language.
        Formatter formatter = new Formatter(buffer, Locale.getDefault());
        if (hours > 0)
            return formatter.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds).toString();

        return formatter.format("%1$02d:%2$02d", minutes, seconds).toString();
    }

    /**
     * True only when every bit of source is set in the event's source mask; a source sharing only
     * some bits is rejected.
     */
    public static boolean hasSource(MotionEvent event, int source) {
        return (event.getSource() & source) == source;
    }

    /**
     * Rejects null or empty keys and any key containing one of the three marker substrings, so
     * such keys count as unset.
     */
    public static boolean isUsableKey(String key) {
        return !TextUtils.isEmpty(key)
                && !key.contains("_unused_")
                && !key.contains("_ID_")
                && !key.contains("_URL_");
    }

    /**
     * The union matters: isWhitespace covers control characters such as tab and newline, while
     * isSpaceChar also accepts Unicode space separators such as the non-breaking space, which
     * isWhitespace excludes.
     */
    public static final boolean isSpace(char code) {
        return Character.isWhitespace(code) || Character.isSpaceChar(code);
    }

    /**
     * Substitutes each "%s" in order with the next argument, e.g. ("%s (%s) must not be negative",
     * "index", -1) gives "index (-1) must not be negative"; surplus arguments go in brackets, so
     * ("a %s", 1, 2) gives "a 1 [2]". Other format specifiers are left untouched.
     */
    public static String formatMessage(@NullableDecl String template, @NullableDecl Object... args) {
        template = String.valueOf(template); // a null template reads "null"
        Object arg;
        int i = 0;

        // Each argument is turned into its string form and written back into the args array, so
        // the caller's array holds strings afterwards; if toString throws, the slot gets a
        // placeholder naming the class, identity hash and exception, and a warning is logged.
        for (int index = 0; index < args.length; index++) {
            arg = args[index];
            try {
                arg = String.valueOf(arg);
            } catch (Exception e) {
                // Default toString() behavior - see Object.toString()
                String objectToString =
                        arg.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(arg));
                Logger.getLogger("com.google.common.base.Strings")
                        .log(Level.WARNING, "Exception during lenientFormat for " + objectToString, e);
                arg =
                        "<" + objectToString + " threw " + e.getClass().getName() + ">";
            }
            args[index] = arg;
        }

        // Capacity guess of 16 characters per argument on top of the template; the builder grows
        // if this is too small.
        int builderLength = template.length() + 16 * args.length;

        // Preallocate the builder with as much initial capacity as we estimated.
        StringBuilder builder = new StringBuilder(builderLength);
        int templateStart = 0;

        // i is declared outside this loop so that, after the last placeholder, it marks the first
        // argument still unused for the bracketed tail below.
        for (; i < args.length; i++) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) break;

            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i]);
            // Skips past the two-character "%s" so the next search starts after it.
            templateStart = placeholderStart + 2;
        }

        // Append the rest of the template.
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            builder.append(" [");
            // The first extra argument is written without a leading comma; every later one is
            // prefixed with ", ".
            builder.append(args[i++]);

            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }

            builder.append(']');
        }

        return builder.toString();
    }

    /**
     * Refreshes every AdConfig field from the Context-backed source, passing the field's current
     * value as the fallback. readNumber takes the current value before the key, unlike readString
     * and readBoolean.
     */
    public static void loadConfigFromContext(Context context) {
        AdConfig.requestConsent = AdConfig.readBoolean(context, "ADMOB_REQUEST_CONSENT", AdConfig.requestConsent);
        AdConfig.publisherId = AdConfig.readString(context, "ADMOB_PUBLISHER_ID", AdConfig.publisherId);
        AdConfig.appId = AdConfig.readString(context, "ADMOB_APP_ID", AdConfig.appId);

        AdConfig.interstitialId = AdConfig.readString(context, "ADMOB_INTERSTITIAL_ID", AdConfig.interstitialId);
        AdConfig.nativeId = AdConfig.readString(context, "ADMOB_NATIVE_ID", AdConfig.nativeId);
        AdConfig.nativeBannerId = AdConfig.readString(context, "ADMOB_NATIVE_BANNER_ID", AdConfig.nativeBannerId);
        AdConfig.smartBannerId = AdConfig.readString(context, "ADMOB_SMARTBANNER_ID", AdConfig.smartBannerId);
        AdConfig.rewardedId = AdConfig.readString(context, "ADMOB_REWARDED_ID", AdConfig.rewardedId);
        AdConfig.appOpenId = AdConfig.readString(context, "ADMOB_APP_OPEN_ID", AdConfig.appOpenId);

        AdConfig.admobLimit = AdConfig.readBoolean(context, "ADMOB_LIMIT", AdConfig.admobLimit);
        AdConfig.idleTime = AdConfig.readString(context, "ADMOB_IDLE_TIME", AdConfig.idleTime);
        AdConfig.impressions = AdConfig.readNumber(context, AdConfig.impressions, "ADMOB_IMPRESSIONS");
        // Timeouts are read as strings with an empty default and parsed to long, with the current
        // value passed as parseLong's second argument.
        AdConfig.openAdTimeout = EventBusHelper.parseLong(PrefsReader.getString(context, "ADMOB_OPEN_AD_TIMEOUT", ""), AdConfig.openAdTimeout);
        AdConfig.openAdUnlimited = AdConfig.readBoolean(context, "ADMOB_OPEN_AD_UNLIMITED", AdConfig.openAdUnlimited);
        AdConfig.firstAdCache = AdConfig.readBoolean(context, "FIRST_AD_CACHE", AdConfig.firstAdCache);

        AdConfig.interstitialRate = AdConfig.readNumber(context, AdConfig.interstitialRate, "INTERSTITIAL_RATE");
        AdConfig.interstitialLevel = AdConfig.readNumber(context, AdConfig.interstitialLevel, "INTERSTITIAL_LEVEL");
        AdConfig.interstitialThreshold = AdConfig.readNumber(context, AdConfig.interstitialThreshold, "INTERSTITIAL_THRESHOLD");
        AdConfig.interstitialMaxClick = AdConfig.readNumber(context, AdConfig.interstitialMaxClick, "INTERSTITIAL_MAX_CLICK");

        AdConfig.maxRewarded = AdConfig.readNumber(context, AdConfig.maxRewarded, "MAX_REWARDED");

        AdConfig.privacyUrl = AdConfig.readString(context, "PRIVACY_URL", AdConfig.privacyUrl);
        AdConfig.storeUrl = AdConfig.readString(context, "STORE_URL", AdConfig.storeUrl);
        AdConfig.feedback = AdConfig.readString(context, "FEEDBACK", AdConfig.feedback);

        AdConfig.appTimeout = AdConfig.readNumber(context, AdConfig.appTimeout, "APP_TIMEOUT");

        AdConfig.adTimeout = EventBusHelper.parseLong(PrefsReader.getString(context, "AD_TIMEOUT", ""), AdConfig.adTimeout);
        AdConfig.adRelease = AdConfig.readBoolean(context, "AD_RELEASE", AdConfig.adRelease);
        AdConfig.adReleaseTime = EventBusHelper.parseLong(PrefsReader.getString(context, "AD_RELEASE_TIME", ""), AdConfig.adReleaseTime);
        AdConfig.adLog = AdConfig.readBoolean(context, "AD_LOG", AdConfig.adLog);
        // Only this loader reads AD_LIMIT; the ConfigStore loader leaves adLimit as it is.
        AdConfig.adLimit = AdConfig.readBoolean(context, "AD_LIMIT", AdConfig.adLimit);
    }

    /**
     * Same field set as loadConfigFromContext but read from a ConfigStore, with a null string
     * default for the long-valued timeouts before parsing.
     */
    public static void loadConfigFromStore(ConfigStore configStore) {
        AdConfig.requestConsent = configStore.getBoolean("ADMOB_REQUEST_CONSENT", AdConfig.requestConsent);
        AdConfig.publisherId = configStore.getString("ADMOB_PUBLISHER_ID", AdConfig.publisherId);
        AdConfig.appId = configStore.getString("ADMOB_APP_ID", AdConfig.appId);

        AdConfig.interstitialId = configStore.getString("ADMOB_INTERSTITIAL_ID", AdConfig.interstitialId);
        AdConfig.nativeId = configStore.getString("ADMOB_NATIVE_ID", AdConfig.nativeId);
        AdConfig.nativeBannerId = configStore.getString("ADMOB_NATIVE_BANNER_ID", AdConfig.nativeBannerId);
        AdConfig.smartBannerId = configStore.getString("ADMOB_SMARTBANNER_ID", AdConfig.smartBannerId);
        AdConfig.rewardedId = configStore.getString("ADMOB_REWARDED_ID", AdConfig.rewardedId);
        AdConfig.appOpenId = configStore.getString("ADMOB_APP_OPEN_ID", AdConfig.appOpenId);

        AdConfig.admobLimit = configStore.getBoolean("ADMOB_LIMIT", AdConfig.admobLimit);
        AdConfig.idleTime = configStore.getString("ADMOB_IDLE_TIME", AdConfig.idleTime);
        AdConfig.impressions = configStore.getNumber(AdConfig.impressions, "ADMOB_IMPRESSIONS");
        AdConfig.openAdTimeout = EventBusHelper.parseLong(configStore.getString("ADMOB_OPEN_AD_TIMEOUT", null), AdConfig.openAdTimeout);
        AdConfig.openAdUnlimited = configStore.getBoolean("ADMOB_OPEN_AD_UNLIMITED", AdConfig.openAdUnlimited);
        AdConfig.firstAdCache = configStore.getBoolean("FIRST_AD_CACHE", AdConfig.firstAdCache);

        AdConfig.interstitialRate = configStore.getNumber(AdConfig.interstitialRate, "INTERSTITIAL_RATE");
        AdConfig.interstitialLevel = configStore.getNumber(AdConfig.interstitialLevel, "INTERSTITIAL_LEVEL");
        AdConfig.interstitialThreshold = configStore.getNumber(AdConfig.interstitialThreshold, "INTERSTITIAL_THRESHOLD");
        AdConfig.interstitialMaxClick = configStore.getNumber(AdConfig.interstitialMaxClick, "INTERSTITIAL_MAX_CLICK");

        AdConfig.maxRewarded = configStore.getNumber(AdConfig.maxRewarded, "MAX_REWARDED");

        AdConfig.privacyUrl = configStore.getString("PRIVACY_URL", AdConfig.privacyUrl);
        AdConfig.storeUrl = configStore.getString("STORE_URL", AdConfig.storeUrl);
        AdConfig.feedback = configStore.getString("FEEDBACK", AdConfig.feedback);

        AdConfig.appTimeout = configStore.getNumber(AdConfig.appTimeout, "APP_TIMEOUT");
        AdConfig.adTimeout = EventBusHelper.parseLong(configStore.getString("AD_TIMEOUT", null), AdConfig.adTimeout);
        AdConfig.adRelease = configStore.getBoolean("AD_RELEASE", AdConfig.adRelease);
        AdConfig.adReleaseTime = EventBusHelper.parseLong(configStore.getString("AD_RELEASE_TIME", null), AdConfig.adReleaseTime);
        AdConfig.adLog = configStore.getBoolean("AD_LOG", AdConfig.adLog);
    }

    /**
     * Fills a banner layout in one of two modes: the adaptive mode shows the small cover in the
     * image view and hides the icon, otherwise only the icon is loaded.
     */
    public static void bindBannerAd(NativeAdView adView, NativeMAdDetails details, AdListener listener) {
        View container = adView.findViewById(R.id.mad_card_ad_icon);
        ImageView icon = adView.findViewById(R.id.mad_ad_icon);
        ImageView image = adView.findViewById(R.id.mad_ad_image);
        TextView title = adView.findViewById(R.id.mad_ad_title);
        TextView body = adView.findViewById(R.id.mad_ad_body);
        TextView cta = adView.findViewById(R.id.mad_ad_cta);
        boolean adaptive = false;
        // Adaptive mode needs an image view in the layout, the ad flagged adaptive, a non-empty
        // small cover and a positive availability check on that image; failing any of these falls
        // back to the icon.
        if (image != null) {
            if (details.isAdaptive) {
                adaptive = details.smallCover != null && details.smallCover.length() > 0;
                if (adaptive)
                    adaptive = AdUtils.isImageAvailable(adView.getContext(), details.smallCover);
            }
        }

        if (adaptive) {
            // A two-line title uses the room left by the hidden icon.
            title.setSingleLine(false);
            title.setMaxLines(2);

            icon.setVisibility(View.GONE);
            if (container != null)
                container.setVisibility(View.GONE);
            ImageLoader.load(details.smallCover, image);

            // When the call-to-action has a non-transparent solid colour background, the colour
            // moves to the text and the background becomes transparent; a zero colour or a
            // non-colour background is left as the layout set it.
            Drawable background = cta.getBackground();
            if (background instanceof ColorDrawable) {
                int color = ((ColorDrawable) background).getColor();
                if (color != 0) {
                    cta.setBackgroundColor(Color.TRANSPARENT);
                    cta.setTextColor(color);
                }
            }

        } else ImageLoader.load(details.icon, icon);

        // Missing title or body clears the view, but a missing call-to-action keeps whatever text
        // the layout already had.
        title.setText(details.hasTitle() ? FormatUtil.toDisplayText(details.title) : "");
        body.setText(details.hasBody() ? FormatUtil.toDisplayText(details.body) : "");
        if (details.hasCta())
            cta.setText(FormatUtil.toDisplayText(details.cta));

        // Only these views receive clicks; in adaptive mode the icon is hidden yet stays in the
        // list, and the image view is never a click target.
        adView.bindClickListeners(Arrays.asList(icon, title, cta), details, listener);
    }

    /**
     * Fills the full native layout; the availability of the large cover decides whether the media
     * view runs in adaptive mode, and unlike the banner the media view is also clickable.
     */
    public static void bindNativeAd(NativeAdView adView, NativeMAdDetails details, AdListener listener) {
        ImageView icon = adView.findViewById(R.id.mad_ad_icon);
        MediaView media = adView.findViewById(R.id.mad_media_view);
        TextView title = adView.findViewById(R.id.mad_ad_title);
        TextView body = adView.findViewById(R.id.mad_ad_body);
        TextView cta = adView.findViewById(R.id.mad_ad_cta);

        ImageLoader.load(details.icon, icon);
        boolean adaptive = AdUtils.isImageAvailable(adView.getContext(), details.cover);
        adView.setMediaView(media, adaptive, details);

        title.setText(details.hasTitle() ? FormatUtil.toDisplayText(details.title) : "");
        body.setText(details.hasBody() ? FormatUtil.toDisplayText(details.body) : "");
        if (details.hasCta())
            cta.setText(FormatUtil.toDisplayText(details.cta));

        adView.bindClickListeners(Arrays.asList(icon, media, title, cta), details, listener);
    }

    /**
     * Icon-only variant with no media or cover handling; clickable views are the icon, title and
     * call-to-action.
     */
    public static void bindNativeBannerAd(NativeAdView adView, NativeMAdDetails details, AdListener listener) {
        ImageView icon = adView.findViewById(R.id.mad_ad_icon);
        TextView title = adView.findViewById(R.id.mad_ad_title);
        TextView body = adView.findViewById(R.id.mad_ad_body);
        TextView cta = adView.findViewById(R.id.mad_ad_cta);

        ImageLoader.load(details.icon, icon);

        title.setText(details.hasTitle() ? FormatUtil.toDisplayText(details.title) : "");
        body.setText(details.hasBody() ? FormatUtil.toDisplayText(details.body) : "");
        if (details.hasCta())
            cta.setText(FormatUtil.toDisplayText(details.cta));

        adView.bindClickListeners(Arrays.asList(icon, title, cta), details, listener);
    }

    /**
     * Picks the layout by nativeType: 2 is the native banner, 3 the full native layout, any other
     * non-zero value the plain banner, and 0 reports "NativeType is null." and returns null.
     * Errors go to the listener when one is given; nothing is thrown to the caller.
     */
    public static NativeAdView createNativeAdView(Context context, NativeMAdDetails details, int nativeType, AdListener listener) {
        NativeAdView nativeAdView = null;
        if (nativeType != 0) {
            try {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                if (layoutInflater != null) {
                    switch (nativeType) {
                        case 2: {
                            // Inflated without a parent, so the caller must attach the returned
                            // view itself.
                            nativeAdView = (NativeAdView) layoutInflater.inflate(R.layout.mad_layout_native_banner, null);
                            bindNativeBannerAd(nativeAdView, details, listener);
                            break;
                        }
                        case 3: {
                            nativeAdView = (NativeAdView) layoutInflater.inflate(R.layout.mad_layout_native, null);
                            bindNativeAd(nativeAdView, details, listener);
                            break;
                        }
                        default: {
                            nativeAdView = (NativeAdView) layoutInflater.inflate(R.layout.mad_layout_banner, null);
                            bindBannerAd(nativeAdView, details, listener);
                        }
                    }
                } else if (listener != null)
                    listener.onError("LayoutInflater is null.");

            } catch (Throwable e) {
                // Catches inflation, cast and binding failures alike; if binding throws after
                // inflation, the listener gets the message yet the partly bound view is still
                // returned.
                if (listener != null)
                    listener.onError(e.getMessage());
            }
        } else if (listener != null)
            listener.onError("NativeType is null.");
        return nativeAdView;
    }

    /**
     * Always queues the runnable on the main looper, even from the main thread, so it runs after
     * the current message rather than inline.
     */
    public static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 0);
    }

    /**
     * Decodes the stream as UTF-8 in 1024-character chunks; any read or decode error stops reading
     * silently and returns whatever text arrived so far, possibly empty.
     */
    public static String readStream(InputStream inputStream) {
        final int BUFFER_SIZE = 1024;
        final char[] buffer = new char[BUFFER_SIZE];
        final StringBuilder out = new StringBuilder();

        InputStreamReader in = null;
        try {
            in = new InputStreamReader(inputStream, "UTF-8");
            // read returns -1 at end of stream; each pass appends exactly the rsz characters just
            // read.
            for (int rsz; (rsz = in.read(buffer)) != -1; out.append(buffer, 0, rsz)) ;
        } catch (Throwable e) {
        }
        // Both the reader and the raw stream are closed here, so the caller must not reuse
        // inputStream afterwards.
        closeReader(in);
        closeStream(inputStream);
        return out.toString();
    }

    /**
     * Limits value to [min, max], e.g. (15, 0, 10) gives 10 and (-3, 0, 10) gives 0; when min
     * exceeds max, values below min still return min.
     */
    public static int clampInt(int value, int min, int max) {
        if (value < min) return min;
        return value > max ? max : value;
    }

    /**
     * Returns defaultValue when the property is unset or unreadable; a set value must parse as a
     * decimal long within [minValue, maxValue], otherwise an IllegalStateException is thrown.
     */
    public static final long systemPropertyLong(
            long defaultValue,
            long minValue,
            long maxValue,
            String key
    ) {
        long value;
        String string = null;
        // A SecurityException is treated like an unset property, so the default is used.
        try {
            string = System.getProperty(key);
        } catch (SecurityException e) {
        }

        if (string != null) {
            if (!(10 <= Character.MAX_RADIX))
                throw new IllegalArgumentException("radix 10 was not in valid range " + Character.MIN_RADIX + ".." + Character.MAX_RADIX);

            // Decimal parse that accumulates negatively so Long.MIN_VALUE fits; null on any bad input
            Long longValue = null;
            int length = string.length();
            // Leaving this labelled block early leaves longValue null, which becomes the
            // "unrecognized value" error; an empty string takes that path too.
            parse:
            if (length != 0) {
                char first = string.charAt(0);
                // Digits are accumulated as a negative number bounded by this limit,
                // -Long.MAX_VALUE for positive input, so negating the result at the end cannot
                // overflow.
                long limit = -9223372036854775807L;
                boolean negative;
                int index;
                if (first < '0') {
                    // A lone sign character such as "+" or "-" has no digits and is rejected.
                    if (length == 1)
                        break parse;
                    if (first == '-') {
                        // Negative input may reach Long.MIN_VALUE, which has no positive
                        // counterpart, hence the negative accumulation.
                        limit = Long.MIN_VALUE;
                        negative = true;
                    } else if (first == '+') {
                        negative = false;
                    } else {
                        break parse;
                    }
                    index = 1;
                } else {
                    negative = false;
                    index = 0;
                }
                long result = 0L;
                // A coarser bound is checked first; only when the running value drops below it is
                // the exact bound limit / 10 computed and applied, and crossing that bound means
                // another digit would overflow.
                long limitBeforeMul = -256204778801521550L;
                for (; index < length; index++) {
                    int digit = Character.digit((int) string.charAt(index), 10);
                    if (digit < 0)
                        break parse;
                    if (result < limitBeforeMul) {
                        if (limitBeforeMul != -256204778801521550L)
                            break parse;
                        limitBeforeMul = limit / 10;
                        if (result < limitBeforeMul)
                            break parse;
                    }
                    long scaled = result * 10;
                    // Checks that subtracting the digit stays at or above the limit before doing
                    // it, e.g. for positive input ending in 8 after 922337203685477580, the
                    // product exceeds the limit plus 8 and the parse fails.
                    if (scaled < limit + digit)
                        break parse;
                    // Example "-42": after '4' the result is -4, after '2' it is -42, and the
                    // negative flag keeps it; for "42" the same -42 is negated to 42.
                    result = scaled - digit;
                }
                longValue = negative ? result : -result;
            }

            if (longValue != null) {
                value = longValue;
                // Both bounds are inclusive.
                if ((minValue <= value) & (value <= maxValue)) {
                    // valid value in range
                    return value;
                }
                throw new IllegalStateException("System property '" + key + "' should be in range " + minValue + ".." + maxValue + ", but is '" + value + '\'');
            }
            throw new IllegalStateException("System property '" + key + "' has unrecognized value '" + string + '\'');
        }
        value = defaultValue;
        return value;
    }

    /**
     * Bit 4 in flags raises the minimum to 1 and bit 8 lifts the maximum to Integer.MAX_VALUE,
     * overriding the given bounds; e.g. flags 4 with bounds 0..10 accepts only 1..10.
     */
    public static int systemPropertyInt(
            String key,
            int defaultValue,
            int minValue_,
            int maxValue_,
            int flags
    ) {
        long minValue = minValue_;
        long maxValue = maxValue_;
        if ((flags & 4) != 0)
            minValue = 1;
        if ((flags & 8) != 0)
            maxValue = Integer.MAX_VALUE;
        // Both bounds always fit in an int, so a value that passed the range check casts without
        // truncation.
        return (int) AdHelper.systemPropertyLong(defaultValue, minValue, maxValue, key);
    }

    /**
     * Null-safe close; a failure is printed and swallowed so cleanup can continue.
     */
    public static void closeStream(InputStream ins) {
        if (ins != null) {
            try {
                ins.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeReader(InputStreamReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeOutputStream(OutputStream outs) {
        if (outs != null) {
            try {
                outs.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null-safe disconnect that prints and swallows any failure.
     */
    public static void disconnectQuietly(HttpURLConnection conn) {
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inspects only the first child of parent. The first block destroys Google Mobile Ads views;
     * the second, separate block releases the player of a NativeAdView's media view, so a failure
     * in one does not skip the other.
     */
    public static void destroyAdViews(ViewGroup parent) {
        try {
            if (parent != null && parent.getChildCount() > 0) {
                View adView = parent.getChildAt(0);
                if (adView instanceof AdView)
                    ((AdView) adView).destroy();
                else if (adView instanceof AdManagerAdView)
                    ((AdManagerAdView) adView).destroy();
                else if (adView instanceof com.google.android.gms.ads.nativead.NativeAdView)
                    ((com.google.android.gms.ads.nativead.NativeAdView) adView).destroy();
            }
        } catch (Throwable ignored) {
        }

        try {
            if (parent != null && parent.getChildCount() > 0) {
                View adView = parent.getChildAt(0);
                if (adView instanceof NativeAdView) {
                    MediaView mediaView = ((NativeAdView) adView).mediaView;
                    if (mediaView != null) {
                        SimpleExoPlayer player = mediaView.player;
                        if (player != null) {
                            try {
                                player.release();
                            } catch (Throwable ignored) {
                            }
                            // Clearing the reference keeps a later call from releasing the same
                            // player again.
                            mediaView.player = null;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds the message for a failed bound check: negative index first, then a negative size is
     * rejected outright, else the index is reported as greater than size, e.g. (7, 5, "index")
     * gives "index (7) must not be greater than size (5)".
     */
    public static String badIndexMessage(int index, int size, @NullableDecl String desc) {
        if (index < 0) {
            return formatMessage("%s (%s) must not be negative", desc, index);
        } else if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        } else { // index > size
            return formatMessage("%s (%s) must not be greater than size (%s)", desc, index, size);
        }
    }

    /**
     * Writes the class's simple name, or for classes without one, such as anonymous ones, the part
     * of the full name after the last dot, followed by '{' and the identity hash in hex; no
     * closing brace is written here.
     */
    public static void appendObjectIdentity(StringBuilder builder, Object object) {
        if (object == null)
            builder.append("null");

        else {
            String className = object.getClass().getSimpleName();
            if (className.length() <= 0) {
                className = object.getClass().getName();
                int lastIndex = className.lastIndexOf('.');
                className = lastIndex > 0 ? className.substring(lastIndex + 1) : className;
            }

            builder.append(className).append('{').append(Integer.toHexString(System.identityHashCode(object)));
        }
    }

    /**
     * True only for the ADM type when the admob limit flag is on and an idle time is configured.
     */
    public static boolean isAdmEnabled(AdType type) {
        return (type == AdType.ADM) &&
                AdConfig.admobLimit &&
                !FormatUtil.isEmpty(AdConfig.idleTime);
    }

    /**
     * Accepts only 0 <= index < size, e.g. index 5 with size 5 fails with "index (5) must be less
     * than size (5)"; a negative size with a non-negative index throws IllegalArgumentException
     * instead.
     */
    public static void checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            String message;
            if (index >= 0) {
                if (size < 0)
                    throw new IllegalArgumentException("negative size: " + size);
                message = AdHelper.formatMessage("%s (%s) must be less than size (%s)", "index", index, size);
            } else
                message = AdHelper.formatMessage("%s (%s) must not be negative", "index", index);
            throw new IndexOutOfBoundsException(message);
        }
    }

    /**
     * Reports the first null's position in the message; an empty array passes.
     */
    public static void checkNoNulls(Object... elements) {
        int i = 0;
        for (int len = elements.length; i < len; i++) {
            if (elements[i] == null)
                throw new NullPointerException("at index " + i);
        }
    }

    /**
     * The key is checked first, so an entry with both null reports the key.
     */
    public static void checkEntry(Object key, Object value) {
        if (key == null)
            throw new NullPointerException("null key in entry: null=" + value);
        else if (value == null)
            throw new NullPointerException("null value in entry: " + key + "=null");
    }

    public static void checkNonNegative(int value, String name) {
        if (value < 0)
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
    }

    /**
     * Unlike checkElementIndex, index equal to size is allowed, as for insertion positions.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size)
            throw new IndexOutOfBoundsException(badIndexMessage(index, size, "index"));
    }

    /**
     * The message describes the first problem found: a bad start, then a bad end, then end before
     * start; e.g. (2, 1, 5) gives "end index (1) must not be less than start index (2)".
     */
    public static void checkRangeIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size)
            throw new IndexOutOfBoundsException(start >= 0 && start <= size ? (end >= 0 && end <= size ? AdHelper.formatMessage("end index (%s) must not be less than start index (%s)", end, start) : badIndexMessage(end, size, "end index")) : badIndexMessage(start, size, "start index"));
    }


    /**
     * Guards iterator removal: canRemove must be true, meaning next() was called since the last
     * remove().
     */
    public static void checkRemoveCalled(boolean canRemove) {
        if (!canRemove)
            throw new IllegalStateException("no calls to next() since the last call to remove()");
    }

    /**
     * Argument order is message argument, then template, then the condition; the single argument
     * fills the template's first "%s".
     */
    public static void checkStateWithMessage(@NullableDecl Object errorMessage, @NullableDecl String errorMessageTemplate, boolean expression) {
        if (!expression)
            throw new IllegalStateException(AdHelper.formatMessage(errorMessageTemplate, errorMessage));
    }

    /**
     * Two nulls are equal; otherwise equality is decided by a.equals(b).
     */
    public static boolean equalsNullable(@NullableDecl Object a, @NullableDecl Object b) {
        return (a == b) || ((a != null) && a.equals(b));
    }

    /**
     * The SampleStream methods below describe an empty stream: always ready, never failing,
     * skipping nothing, and yielding only an end-of-stream marker.
     */
    @Override
    public void maybeThrowError() {
    }

    /**
     * The format holder and read flags are ignored; every call gives the same end-of-stream
     * result.
     */
    @Override
    public int readData(FormatHolder formatHolder, DecoderInputBuffer decoderInputBuffer, int readFlags) {
        // Marks the end of the stream on the buffer and reports a buffer read, without reading any data.
        decoderInputBuffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
        return C.RESULT_BUFFER_READ;
    }

    @Override
    public int skipData(long position) {
        // Zero means no samples were skipped, whatever the position.
        return 0;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Returns a new empty map on each call, typed as Object, so callers must cast it.
     */
    public Object newConcurrentMap() {
        return new ConcurrentHashMap<>();
    }
}
