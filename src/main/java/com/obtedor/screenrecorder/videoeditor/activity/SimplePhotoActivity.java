/*
 * Shows a list of image paths full screen through a SimplePhotoTabView, starting at a chosen
 * index, and goes back through showAdAfterDelay when the back control is tapped. onCreate reads the
 * session timeout, the path list and the start index from the intent, and finishes at once if any
 * of them cannot be used. fadeIn and fadeOut are static helpers that animate a view's alpha over
 * 250 ms and switch its visibility at the matching end of the animation.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtedor.screenrecorder.videoeditor.R;
import com.obtedor.screenrecorder.videoeditor.tabview.SimplePhotoTabView;

import java.util.ArrayList;

public class SimplePhotoActivity
  extends PermissionActivity
  implements View.OnClickListener
{
  /**
   * topView and bottomView are assigned only in onCreate, after the layout is set, so they stay
   * null if the activity finished early.
   */
  public View bottomView;
  public int sessionTimeout;
  public View topView;
  
  /**
   * Alpha is forced to 1 first, so a call during a running fade restarts from fully opaque. The
   * view becomes GONE only when the animation ends, so it stays visible while it fades. A null
   * view is ignored.
   */
  public static void fadeOut(final View paramView)
  {
    if (paramView != null)
    {
      paramView.setAlpha(1.0F);
      paramView.animate().alpha(0.0F).setDuration(250L).setListener(new AnimatorListenerAdapter()
      {
        @Override
        public final void onAnimationEnd(Animator paramAnimator)
        {
          super.onAnimationEnd(paramAnimator);
          paramView.setVisibility(View.GONE);
        }
      }).start();
    }
  }
  
  /**
   * VISIBLE is set when the animation starts, after alpha was forced to 0, so the view appears
   * fully transparent and then fades in.
   */
  public static void fadeIn(final View paramView)
  {
    if (paramView != null)
    {
      paramView.setAlpha(0.0F);
      paramView.animate().alpha(1.0F).setDuration(250L).setListener(new AnimatorListenerAdapter()
      {
        @Override
        public final void onAnimationStart(Animator paramAnimator)
        {
          super.onAnimationStart(paramAnimator);
          paramView.setVisibility(View.VISIBLE);
        }
      }).start();
    }
  }
  
  @Override
  public void onClick(View paramView)
  {
    if (paramView.getId() == R.id.mp_back) {
      showAdAfterDelay(sessionTimeout);
    }
  }
  
  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    Intent localIntent = getIntent();
    if (localIntent == null)
    {
      finish();
      return;
    }
    // Kept for the back handler, which passes it to showAdAfterDelay. A missing extra gives 0.
    this.sessionTimeout = localIntent.getIntExtra("session_timeout", 0);
    ArrayList<String> localArrayList = localIntent.getStringArrayListExtra("extra_data_result");
    int index = localIntent.getIntExtra("extra_index", 0);
    // The index must lie inside the list. With three paths, indexes 0 to 2 build the view, while 3
    // or -1 fall through to finish().
    if ((localArrayList != null) && (!localArrayList.isEmpty()) && (index >= 0) && (index < localArrayList.size()))
    {
      applyFullscreenWindow();
      setContentView(R.layout.activity_simple_photo);
      topView = findViewById(R.id.top_view);
      bottomView = findViewById(R.id.bottom_view);
      TextView localTextView = (TextView)findViewById(R.id.mp_title);
      LinearLayout localLinearLayout = (LinearLayout)findViewById(R.id.content_view);
      localLinearLayout.addView(new SimplePhotoTabView(this, localTextView, localArrayList, index));
      View localView = findViewById(R.id.mp_back);
      localView.setOnClickListener(this);
      return;
    }
    finish();
  }
}
