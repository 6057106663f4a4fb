/*
 * Shows a list of image files as a full-screen swipeable pager, with the current file's name as
 * the title. The constructor calls reload, and this class's loadItems drops paths whose files no
 * longer exist and points index at the photo that was first requested. showItems then builds a
 * ViewPager over that filtered list, keeps it in shown, and registers this view as the page
 * listener. onPageSelected keeps index and the title in step with the page, and a tap on any image
 * fades the activity's top and bottom bars out or back in.
 */
package com.obtedor.screenrecorder.videoeditor.tabview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.obtedor.screenrecorder.videoeditor.activity.SimplePhotoActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen photo pager of SimplePhotoActivity: swipes through the paths starting at the given
 * index, shows the current file name in the title, and a tap hides or shows the bars.
 */
public class SimplePhotoTabView extends AbstractTabView<String> implements ViewPager.OnPageChangeListener {
    public final SimplePhotoActivity photoActivity;
    public final TextView titleView;
    public final ArrayList<String> paths;
    public int index;
    /** The paths on screen: those of paths whose files still exist. */
    public ArrayList<String> shown;

    /**
     * All fields are set before reload() because loadItems reads paths and index.
     */
    public SimplePhotoTabView(SimplePhotoActivity activity, TextView titleView, ArrayList<String> paths, int index) {
        super(activity);
        this.photoActivity = activity;
        this.titleView = titleView;
        this.paths = paths;
        this.index = index;
        reload();
    }

    @Override
    public final ArrayList<String> loadItems() {
        ArrayList<String> items = new ArrayList<>();
        // This is read before filtering, so index must be a valid position in paths.
        String current = paths.get(index);
        for (String path : paths) {
            if (path != null && new File(path).exists()) {
                items.add(path);
            }
        }
        // Files removed since the list was made are skipped; keep the tapped photo in view.
        index = Math.max(0, items.indexOf(current));
        return items;
    }

    @Override
    public final void showItems(final ArrayList<String> items) {
        if (items.isEmpty()) {
            // Every photo was deleted meanwhile.
            showErrorView();
            return;
        }
        super.showItems(items);
        // This must be set before onPageSelected runs below, because its title lookup reads shown.
        shown = items;
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so comparing
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleBars();
                    }
                });
                Glide.with(activity).load(new File(items.get(position))).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(this);
        // Jumps without animation to the remembered photo. When the target is already the current
        // page, as with index 0, no page change is reported, so onPageSelected is called directly
        // to set the title.
        pager.setCurrentItem(index, false);
        onPageSelected(index);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final void toggleBars() {
        // A missing top bar counts as visible, so the bars are faded out.
        if (photoActivity.topView == null || photoActivity.topView.getVisibility() == VISIBLE) {
            SimplePhotoActivity.fadeOut(photoActivity.topView);
            SimplePhotoActivity.fadeOut(photoActivity.bottomView);
        } else {
            SimplePhotoActivity.fadeIn(photoActivity.topView);
            SimplePhotoActivity.fadeIn(photoActivity.bottomView);
        }
    }

    @Override
    public void onPageSelected(int position) {
        index = position;
        // The title is skipped when there is no title view, no list yet, or a position past the
        // list's end.
        if (titleView != null && shown != null && position < shown.size()) {
            titleView.setText(new File(shown.get(position)).getName());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
