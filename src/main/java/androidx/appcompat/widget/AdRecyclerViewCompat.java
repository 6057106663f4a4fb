/*
 * RecyclerView that answers an ad item click by asking the hosting AppOpenAdActivity to force its
 * open ad after resume. Any failure during that lookup or call is swallowed.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AppOpenAdActivity;
import androidx.appcompat.mad.recycler.AdRecyclerView;

@SuppressWarnings("unused")
public class AdRecyclerViewCompat extends AdRecyclerView {
    public AdRecyclerViewCompat(Context context) {
        this(context, null);
    }

    public AdRecyclerViewCompat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdRecyclerViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAdItemClicked(View child) {
        try {
            Context context = getContext();

            // The activity type is checked first because an activity is itself a
            // ContextThemeWrapper. Otherwise one wrapper layer is unwrapped, which covers views
            // inflated with a themed context. Deeper wrapping or a different activity type does
            // nothing.
            if(context instanceof AppOpenAdActivity) {
                ((AppOpenAdActivity)context).forceShowOpenAdAfterResume();
            } else if (context instanceof ContextThemeWrapper) {
                context = ((ContextThemeWrapper) context).getBaseContext();
                if(context instanceof AppOpenAdActivity) {
                    ((AppOpenAdActivity)context).forceShowOpenAdAfterResume();
                }
            }
        } catch (Throwable e) {}
    }
}
