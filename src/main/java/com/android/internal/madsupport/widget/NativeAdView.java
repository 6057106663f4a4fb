/*
 * Shows a native ad. It keeps the media view bound to the ad's bitmap and details so the owner can
 * pause or release its player. It also attaches one click listener to caller-chosen views; the
 * listener opens the ad's click URL and then notifies the permission helper, if one was given.
 * Call setMediaView first, because pauseMedia and releaseMedia do nothing until it has run.
 */
package com.android.internal.madsupport.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.android.internal.madsupport.ads.PermissionHelper;
import com.android.internal.madsupport.model.NativeMAdDetails;

import java.util.List;

import unnamed.AdUrlOpener;

public class NativeAdView extends BaseAdView {

    /**
     * Set only by setMediaView; the null checks in pauseMedia and releaseMedia cover the time
     * before that.
     */
    private MediaView mediaView;

    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setMediaView(MediaView mediaView, Bitmap bitmap, NativeMAdDetails details) {
        this.mediaView = mediaView;
        mediaView.bindAd(bitmap, details);
    }

    public void releaseMedia() {
        if (mediaView != null)
            mediaView.releasePlayer();
    }

    public void pauseMedia() {
        if (mediaView != null)
            mediaView.pausePlayer();
    }

    /**
     * All the views share one listener instance, and null entries in the list are skipped. details
     * is read on every click, so it must not be null.
     */
    public void setClickListeners(List<View> clickableViews, final NativeMAdDetails details, final PermissionHelper permissionHelper) {
        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                AdUrlOpener.openUrl(getContext(), details.getClickUrl());
                if (permissionHelper != null)
                    permissionHelper.onAdClicked();
            }
        };

        for (View view : clickableViews) {
            if (view != null)
                view.setOnClickListener(listener);
        }
    }

}
