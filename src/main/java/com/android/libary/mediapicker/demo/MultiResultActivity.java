/*
 * Demo screen that receives the picked paths under the "output" extra of its starting intent and
 * logs them. One button returns those paths minus the first as this activity's result, and the
 * other calls MediaPicker.restart.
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

public class MultiResultActivity extends AppCompatActivity {
  private ArrayList<String> selectedPaths;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceIds.layout.mp_activity_example_multi);
    findViewById(ResourceIds.id.button1).setOnClickListener(removeFirstListener);
    findViewById(ResourceIds.id.button2).setOnClickListener(closeListener);
    Intent intent = getIntent();
    selectedPaths = intent != null ? intent.getStringArrayListExtra("output") : null;
    logPaths();
  }

  private void logPaths() {
    if (selectedPaths != null && !selectedPaths.isEmpty()) {
      for (String s : selectedPaths) {
        Log.v("MultiResult@devuser", s);
      }
    }
  }

  private final View.OnClickListener removeFirstListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      // The received list is copied before removal, so selectedPaths stays intact; a null or empty
      // list returns an empty one. Example: [a, b, c] returns [b, c].
      ArrayList<String> paths = new ArrayList<>();
      if (selectedPaths != null && !selectedPaths.isEmpty()) {
        paths.addAll(selectedPaths);
        paths.remove(0);
        paths.trimToSize();
      }
      returnPaths(paths);
    }
  };

  private void returnPaths(ArrayList<String> paths) {
    Intent intent = new Intent();
    // The result uses the same "output" key that the picked paths arrived under.
    intent.putStringArrayListExtra("output", paths);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  private final View.OnClickListener closeListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      startPicker();
    }
  };

  private void startPicker() {
    MediaPicker.restart(this);
  }
}
