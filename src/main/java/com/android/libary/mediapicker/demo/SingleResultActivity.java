/*
 * Demo screen that reads the picked paths from the "output" extra of its starting intent, logs
 * each one, and has one button that calls MediaPicker.restart.
 */
package com.android.libary.mediapicker.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.android.libary.mediapicker.activity.MediaPicker;

import java.util.ArrayList;

import unnamed.ResourceIds;

public class SingleResultActivity extends AppCompatActivity {
  private ArrayList<String> selectedPaths;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceIds.layout.mp_activity_example_single);
    findViewById(ResourceIds.id.button2).setOnClickListener(startPickerListener);
    Intent intent = getIntent();
    // A missing intent or extra leaves selectedPaths null, and logPaths then logs nothing.
    selectedPaths = intent != null ? intent.getStringArrayListExtra("output") : null;
    logPaths();
  }

  private void logPaths() {
    if (selectedPaths != null && !selectedPaths.isEmpty()) {
      for (String s : selectedPaths) {
        Log.v("SingleResult@devuser", s);
      }
    }
  }

  private final View.OnClickListener startPickerListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      startPicker();
    }
  };

  private void startPicker() {
    MediaPicker.restart(this);
  }
}
