/*
 * Hosts a set of pages in a ViewPager that subclasses fill through setupPager, with a dot
 * indicator, an exit button and a button that offers other ways to pick a file. onCreate sets the
 * layout first, then calls setupPager, then links the indicator to the pager, so the pager needs
 * its adapter by the end of setupPager for the dots to appear. The exit button and the system back
 * key both end in onBackPressed. A file chosen from the options dialog comes back through
 * onActivityResult and is handed to the caller as this activity's result.
 */
package androidx.appsupport.mediapicker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.appsupport.internal.ads.app.CleverAdActivity;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obtedor.screenrecorder.videoeditor.R;

import java.util.ArrayList;

import unnamed.DisplayUtil;
import unnamed.OpenOptionClickListener;
import unnamed.UriPathResolver;

public abstract class AudioPickerActivity extends CleverAdActivity {
    public static final int DEFAULT_STATE;

    public View.OnClickListener exitListener;
    public View.OnClickListener morePickListener;

    static {
        DEFAULT_STATE = 0;
    }

    public AudioPickerActivity() {
        super();
        // Both listeners are built in the constructor, so they already exist when onCreate binds
        // them to their views.
        this.exitListener = new View.OnClickListener() { @Override public final void onClick(View view) { AudioPickerActivity.this.onBackPressed(); } };
        this.morePickListener = new View.OnClickListener() { @Override public final void onClick(View view) {
                View dialogView = getLayoutInflater().inflate(R.layout.mp_dialog_layout_option_picker, null, false);
                View openFileView = dialogView.findViewById(R.id.mp_open_file);
                View openStorageView = dialogView.findViewById(R.id.mp_open_storage);
                WeakAlertDialog dialog = new WeakAlertDialog.Builder(AudioPickerActivity.this).setTitle(R.string.mp_text_open_from).setView(dialogView).create();
                // The two option views share one OpenOptionClickListener, which also receives the
                // dialog, so a single handler serves either choice.
                OpenOptionClickListener optionListener = new OpenOptionClickListener(AudioPickerActivity.this, dialog);
                openFileView.setOnClickListener(optionListener);
                openStorageView.setOnClickListener(optionListener);
                dialog.show();
            } };
    }

    public abstract void setupPager();

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A file chosen through one of the external pickers is returned as the single output path
        if ((resultCode == RESULT_OK) && ((requestCode == 1003) || (requestCode == 1004)) && (data != null)) {
            // The returned Uri is resolved to a path, and data.getData() can itself be null even
            // when data is not.
            String path = UriPathResolver.getPath(this, data.getData());
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            Intent result = new Intent();
            result.putStringArrayListExtra("output", paths);
            // The caller reads the list under "output", which here always holds
            // exactly one entry, even if the resolved path is null.
            this.setResult(RESULT_OK, result);
            this.finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is never called, so leaving the screen depends on showAdAfterDelay.
        this.showAdAfterDelay(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mp_activity_audio_picker);
        ViewPager pager = this.findViewById(R.id.mp_pager);
        // Runs after setContentView so the layout's views exist, and before setupWithViewPager and
        // getAdapter, which read whatever adapter the pager holds by then.
        this.setupPager();
        TabLayout tabDots = this.findViewById(R.id.mp_tab_dots);
        tabDots.setupWithViewPager(pager);
        PagerAdapter adapter = pager.getAdapter();
        // Page indicator is only shown when there is more than one page
        if (((adapter != null) ? adapter.getCount() : -1) < 2) {
            // With no adapter the count is taken as -1, so the dots are hidden as
            // well.
            tabDots.setVisibility(View.GONE);
        }
        this.findViewById(R.id.mp_exit).setOnClickListener(this.exitListener);
        this.findViewById(R.id.mp_more_pick).setOnClickListener(this.morePickListener);
        FrameAdLayout adContainer = this.findViewById(R.id.mp_ad_container);
        // The ad container may be absent from the layout, and then no template is bound and no
        // banner is loaded.
        if (adContainer != null) {
            DisplayUtil.bindTemplate(this, adContainer.getTemplateView(), true, null, null);
            this.loadBannerAd(adContainer.getMonetizeView());
        }
    }
}
