/*
 * Shows a ViewPager whose pages a subclass supplies through setupPager, with tab dots that are
 * hidden unless there are at least two pages, exit and more-pick buttons, and an optional native
 * ad. When a request with code 1003 or 1004 comes back OK with an intent, its Uri is turned into a
 * path and returned to the caller under "output" as a one-element list, and the screen closes.
 */
package androidx.appcompat.mediapicker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.CleverAdActivity;
import androidx.appcompat.mad.widget.FrameAdLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import unnamed.ActionClickListener;
import unnamed.AdLog;
import unnamed.LayoutRes2;
import unnamed.ViewIds2;

public abstract class AudioPickerActivity extends CleverAdActivity {

    public static final int defaultIndex;
    public final ActionClickListener exitClickListener = new ActionClickListener(this, 0);
    public final ActionClickListener moreClickListener = new ActionClickListener(this, 1);

    public AudioPickerActivity() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result that is not OK, has no intent, or has any other request code is ignored and the
        // screen stays open.
        if (resultCode == RESULT_OK && intent != null) {
            switch (requestCode) {
                case 1003:
                case 1004:
                    Uri data = intent.getData();
                    String path = AdLog.getPathFromUri(this, data);
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(path);
                    Intent result = new Intent();
                    // The "output" key and list shape match what MediaPickerActivity returns, so
                    // callers read both screens the same way.
                    result.putStringArrayListExtra("output", paths);
                    setResult(RESULT_OK, result);
                    finish();
                    return;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onBackPressed() {
        finishActivityOnBackPress();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.mp_activity_audio_picker);
        ViewPager pager = (ViewPager) findViewById(ViewIds2.mp_pager);
        // Called before the tab setup so the adapter exists when the page count is read. If no
        // adapter is set, the count is -1 and the dots are hidden.
        setupPager();
        TabLayout tabLayout = (TabLayout) findViewById(ViewIds2.mp_tab_dots);
        tabLayout.setupWithViewPager(pager);
        PagerAdapter adapter = pager.getAdapter();
        int pageCount = adapter != null ? adapter.getCount() : -1;
        // the page dots are only useful with more than one page
        if (pageCount < 2) {
            tabLayout.setVisibility(View.GONE);
        }
        findViewById(ViewIds2.mp_exit).setOnClickListener(this.exitClickListener);
        findViewById(ViewIds2.mp_more_pick).setOnClickListener(this.moreClickListener);


        FrameAdLayout mAdLayout = findViewById(ViewIds2.mp_ad_container);
        if (mAdLayout != null) {
            displayNativeMediumAdToView(mAdLayout);
        }
    }

    /**
     * Subclasses must give mp_pager its adapter here, because onCreate reads it right after this
     * call.
     */
    public abstract void setupPager();

    static {
        defaultIndex = 0;
    }
}
