/*
 * Demo screen whose three buttons each configure and launch a MediaPicker builder: an image picker
 * started for a result under request code 1001, a chooser given both demo result activities, and a
 * video picker given MultiResultActivity. Only the image picker's result returns here, where
 * onActivityResult reads the "output" string list and logs each path.
 */
package com.android.libary.mediapicker.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.android.libary.mediapicker.activity.MediaPicker;

import java.util.ArrayList;

import unnamed.ResourceIds;

public class ExampleActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceIds.layout.mp_activity_example);
    findViewById(ResourceIds.id.button1).setOnClickListener(firstButtonListener);
    findViewById(ResourceIds.id.button2).setOnClickListener(secondButtonListener);
    findViewById(ResourceIds.id.button3).setOnClickListener(thirdButtonListener);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1001 must match the request code passed to startForResult in openImagePicker; other codes
    // and cancelled results are ignored.
    if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
      ArrayList<String> paths = null;
      if (data != null) {
        paths = data.getStringArrayListExtra("output");
      }
      if (paths != null && !paths.isEmpty()) {
        for (String s : paths) {
          Log.v("ExampleActivity@devuser", s);
        }
      }
    }
  }

  private final View.OnClickListener firstButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      openImagePicker();
    }
  };

  private final View.OnClickListener secondButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      openChooserPicker();
    }
  };

  private final View.OnClickListener thirdButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      openVideoPicker();
    }
  };

  private void openImagePicker() {
    // Single selection in a four-column grid, with the camera shown, cropping and GIFs off, and no
    // paths preselected.
    new MediaPicker.ImagePickerBuilder()
        .setSpanCount(4)
        .setMaxSelection(1)
        .setShowCamera(true)
        .setCropEnabled(false)
        .setShowGif(false)
        .setSelectedPaths((ArrayList<String>) null)
        .startForResult(this, 1001);
  }

  private void openChooserPicker() {
    // Up to six items in three columns without the camera; both classes passed here read the
    // "output" paths from their starting intent.
    new MediaPicker.ChooserPickerBuilder()
        .setSpanCount(3)
        .setMaxSelection(6)
        .setShowCamera(false)
        .start(this, SingleResultActivity.class, MultiResultActivity.class);
  }

  private void openVideoPicker() {
    // Up to ten videos, with preview off and the camera on; MultiResultActivity is the demo screen
    // passed for the result.
    new MediaPicker.VideoPickerBuilder()
        .setMaxSelection(10)
        .setShowPreview(false)
        .setShowCamera(true)
        .setSelectedPaths((ArrayList<String>) null)
        .start(this, MultiResultActivity.class);
  }
}
