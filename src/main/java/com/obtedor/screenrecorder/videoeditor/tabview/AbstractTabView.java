/*
 * Provides a full-screen vertical LinearLayout base for tabs that switches between three states: a
 * centered spinner while items load, a centered retry button on failure, and subclass content.
 * reload waits for the first layout pass before calling showLoading. showLoading then starts a
 * LoadItemsTask on a new thread and hands it this view. Subclasses implement loadItems and extend
 * showItems, calling super first so the previous children are removed.
 */
package com.obtedor.screenrecorder.videoeditor.tabview;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.obtedor.screenrecorder.videoeditor.R;

import java.util.ArrayList;

import unnamed.LoadItemsTask;

public abstract class AbstractTabView<T> extends LinearLayout {

    public FragmentActivity activity;

    public AbstractTabView(FragmentActivity activity) {
        super(activity);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);
        this.activity = activity;
    }

    public final void reload() {
		/*
		 * 	在布局结束后才能执行showLoading
		 */
        if (ViewCompat.isLaidOut(this)) {
            showLoading();
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    showLoading();
                }
            });
        }
    }

    public final void showLoading() {
        removeAllViews();
        ProgressBar loadingView = new ProgressBar(activity);
        setGravity(Gravity.CENTER);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Every call starts a new thread, so repeated reloads can leave several loading tasks
        // running at once.
        new Thread(new LoadItemsTask(this)).start();
    }

    public void showErrorView() {
        removeAllViews();
        Button errorView = new Button(activity);
        errorView.setGravity(Gravity.CENTER);
        errorView.setText(R.string.dialog_button_try_again);
        errorView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry button goes back through reload, so the spinner reappears and loading
                // starts again.
                reload();
            }
        });
        setGravity(Gravity.CENTER);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only clears the children; overrides call this first and then add their own views.
     */
    public void showItems(ArrayList<T> items) {
        removeAllViews();
    }

    public abstract ArrayList<T> loadItems();
}
